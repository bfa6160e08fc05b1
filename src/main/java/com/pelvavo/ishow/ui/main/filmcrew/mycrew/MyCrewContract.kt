/*
 * Pairs the my-crew list screen with a presenter that pages the user's crew list from the
 * repository into an adapter. The view creates the presenter, whose init links the two both ways,
 * and then hands it an adapter. refresh and loadMore both go through loadData and share pageNo and
 * hasMore across calls. A refresh replaces the adapter rows, while a load-more appends them.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.BasePageRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class MyCrewContract {

    interface MyCrewView : BaseView<MyCrewPresenter> {

        fun onSuccess(list: ArrayList<CrewBean>)

        fun onFail()
    }

    class MyCrewPresenter(view: MyCrewView) : BasePresenter<MyCrewView> {

        override var viewRef: WeakReference<MyCrewView>? = null

        /**
         * Constructing the presenter is what sets view.presenter, and the view is held only
         * weakly.
         */
        init {
            view.presenter = this
            viewRef = WeakReference(view)
        }

        private var pageNo = 1

        private var hasMore = true

        /**
         * Setting an adapter also points it back at this presenter, so adapter-side actions can
         * reach it.
         */
        var adapter: MyCrewAdapter? = null
            set(value) {
                value?.presenter = this
                field = value
            }

        fun refresh() {
            pageNo = 1
            loadData(true)
        }

        fun loadMore() {
            if (hasMore) {
                // pageNo is bumped before the request, so a load-more from page 2 asks for page 3.
                pageNo++
                loadData(false)
            }
        }

        private fun loadData(refresh: Boolean) {
            val request = BasePageRequest(pageNo)
            Repo.getInstance().userFilmCrewList(request, object : Repo.RequestListener<CrewListResponse> {
                override fun onSuccess(data: CrewListResponse) {
                    data.data?.let {
                        // hasMore only changes when the response carries data, so a reply without
                        // data keeps the last value.
                        hasMore = it.hasMore

                        it.list?.let {list ->
                            if (refresh) {
                                adapter?.bind(list)
                            } else {
                                adapter?.add(list)
                            }
                        }
                    }
                }

                // Failures notify the view and step back a failed load-more page; the adapter
                // contents stay as they were.
                override fun onFailure(code: Int, msg: String) {
                    if (!refresh) {
                        pageNo--
                        adapter?.loadMoreAt = -1
                    }
                    viewRef?.get()?.onFail()
                }

            })

        }
    }
}
