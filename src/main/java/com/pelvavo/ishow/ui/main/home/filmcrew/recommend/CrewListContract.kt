/*
 * Pairs a view interface with a presenter that loads the recommended crew list one page at a time
 * from Repo and pushes the results into a CrewListAdapter. Both refresh and loadMore set pageNo
 * and then go through loadCrewList, which raises the loading flag until the callback runs. The
 * lateinit adapter must be assigned before a response arrives. The hasMore value from each
 * response decides whether later loadMore calls do anything.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.recommend

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewListRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.util.ToastHelper

class CrewListContract {
    interface CrewListView : BaseView<CrewListPresenter> {

        fun showLoading(show: Boolean)

        fun onSuccess()

        fun onError(refresh: Boolean)
    }

    class CrewListPresenter(var view: CrewListView) : BasePresenter {
        /**
         * Incremented before a load-more request and decremented if that request fails, so after a
         * failure it again names the last page that loaded.
         */
        var pageNo = 1

        /**
         * Updated only when a response carries data; it stays true after a failure.
         */
        private var hasMore = true

        /**
         * Does not block refresh, which can start while a load-more request is still pending.
         */
        private var loading = false

        lateinit var adapter: CrewListAdapter

        fun refresh() {
            view.showLoading(true)
            pageNo = 1
            loadCrewList(true)
        }

        fun loadMore() {
            if (hasMore && !loading) {
                view.showLoading(true)
                // For example, page 2 becomes page 3, and it goes back to 2 in onFailure.
                pageNo++
                loadCrewList(false)
            }
        }

        private fun loadCrewList(refresh: Boolean) {
            loading = true
            val request = CrewListRequest(1, pageNo)
            Repo.getInstance()
                .recommendFilmCrewList(request, object : Repo.RequestListener<CrewListResponse> {
                    override fun onSuccess(response: CrewListResponse) {
                        loading = false
                        view.onSuccess()
                        // A refresh replaces the adapter content, while a load-more appends to it.
                        response.data?.list?.let {
                            if (refresh) {
                                adapter.bindList(it)
                            } else {
                                adapter.addList(it)
                            }
                        }
                        response.data?.let {
                            hasMore = it.hasMore
                            if (!hasMore) {
                                // Shown on every successful response that reports no more pages,
                                // including a refresh.
                                ToastHelper.toast("没有更多了")
                            }
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        loading = false
                        // A refresh has already set pageNo to 1, so only the load-more increment
                        // needs undoing.
                        if (!refresh) {
                            pageNo--
                        }
                        view.onError(refresh)
                    }

                })
        }
    }
}
