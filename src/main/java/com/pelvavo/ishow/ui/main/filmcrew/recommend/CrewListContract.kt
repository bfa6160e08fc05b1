/*
 * Pairs a list view interface with a presenter that pages through the recommended crew list from
 * Repo. The presenter keeps the current page and a more-available flag. It fills the adapter it is
 * given, replacing items on refresh and appending them on load-more, and reports loading, success
 * and failure back to the view through a weak reference. The adapter must be assigned before the
 * first request returns.
 */
package com.pelvavo.ishow.ui.main.filmcrew.recommend

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewListRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.ToastHelper

import java.lang.ref.WeakReference

class CrewListContract {

    interface CrewListView : BaseView<CrewListPresenter> {
        fun showLoading(show: Boolean)
        fun onSuccess()
        fun onError(refresh: Boolean)
    }

    /**
     * Constructing the presenter sets it as the view's presenter and keeps only a weak reference
     * to the view, so once the view is collected every view call is skipped.
     */
    class CrewListPresenter(view: CrewListView) : BasePresenter<CrewListView> {
        override var viewRef: WeakReference<CrewListView>? = null
        lateinit var adapter: CrewListAdapter
        var pageNo = 1
        /**
         * Taken from the last successful response. While it is false, loadMore does nothing, and
         * refresh does not reset it.
         */
        private var hasMore = true

        init {
            pageNo = 1
            hasMore = true

            view.presenter = this
            viewRef = WeakReference(view)
        }

        override fun onAttach(v: CrewListView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        fun refresh() {
            viewRef?.get()?.showLoading(true)
            pageNo = 1
            loadCrewList(true)
        }

        fun loadMore() {
            if (hasMore) {
                viewRef?.get()?.showLoading(true)
                // The page advances before the request is sent. On failure it is rolled back, e.g.
                // if page 3 fails, pageNo returns to 2.
                pageNo++
                loadCrewList(false)
            }
        }

        private fun loadCrewList(refresh: Boolean) {

            // Captured so that a failed load-more undoes only its own increment. If a refresh has
            // reset pageNo to 1 in the meantime, pageNo no longer equals page and is left
            // unchanged.
            val page = pageNo
            val request = CrewListRequest(pageNo)
            Repo.getInstance().recommendFilmCrewList(request, object : Repo.RequestListener<CrewListResponse> {
                override fun onSuccess(response: CrewListResponse) {
                    viewRef?.get()?.onSuccess()
                    // If data or list is missing, the adapter is left untouched, but the view has
                    // already been told of success.
                    response.data?.list?.let {
                        if (refresh) {
                            adapter.bindList(it)
                        } else {
                            adapter.addList(it)
                        }
                    }

                    response.data?.let {
                        hasMore = it.hasMore

                        log("hasMore=$hasMore")

                        if (!hasMore) {
                            ToastHelper.toast("没有更多了")
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    if (!refresh && pageNo == page) {
                        pageNo--
                    }
                    viewRef?.get()?.onError(refresh)
                }
            })
        }


        private fun log(desc: String) {
            LLog.d("CrewListPresenter", desc)
        }
    }
}
