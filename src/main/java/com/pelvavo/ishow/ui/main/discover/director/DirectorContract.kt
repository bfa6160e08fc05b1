/*
 * Pairs the director list screen with a presenter that loads the list one page at a time. Creating
 * the presenter stores it on the view and keeps the view only weakly. refresh starts again from
 * page 1 and replaces the adapter's list, while loadMore asks for the next page and appends to it.
 * After each response the presenter tells the view whether the load succeeded, came back empty or
 * failed. setAdapter has to run before any response arrives, because results are written straight
 * into the adapter.
 */
package com.pelvavo.ishow.ui.main.discover.director

import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.BasePageRequest
import com.pelvavo.ishow.repository.network.response.DirectorListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class DirectorContract {

    interface DirectorView: BaseView<DirectorPresenter> {
        fun onNoData()
        fun onSuccess()
        fun onError()
    }

    class DirectorPresenter(view: DirectorView): BasePresenter<DirectorView> {

        /**
         * Stays 0 until refresh sets it to 1. loadMore increments it before loading, so the page
         * requested is always the new value.
         */
        private var pageNo = 0
        /**
         * Starts false, so loadMore does nothing until a refresh has run.
         */
        private var hasMore = false
        private var adapter: DirectorAdapter? = null
        /**
         * If the view has been collected, the callbacks below just skip the notification.
         */
        override var viewRef: WeakReference<DirectorView>? = null

        init {
            view.presenter  = this
            viewRef = WeakReference(view)
        }

        fun setAdapter(adapter: DirectorAdapter) {
            this.adapter = adapter
            adapter.setPresenter(this)
        }

        fun start() {
            refresh()
        }

        fun refresh() {
            hasMore = true
            pageNo = 1
            load(true)
        }

        fun loadMore() {
            // For example, after a refresh of page 1 where the server reports more pages, this
            // requests page 2.
            if (hasMore){
                pageNo++
                load(false)
            }
        }

        private fun load(refresh: Boolean) {
            val baseParam = BasePageRequest()
            baseParam.pageNo = pageNo
            RemoteRepository.getInstance().directorList(baseParam, object: RemoteRepository.RequestListener<DirectorListResponse> {
                override fun onSuccess(data: DirectorListResponse?) {
                    if (data?.data == null || data.data.list == null) {
                        // Undoes the increment so the next loadMore asks for the same page again.
                        // For example, if page 3 comes back empty, pageNo returns to 2; a refresh
                        // leaves it at 1.
                        if (!refresh) pageNo--
                        viewRef?.get()?.onNoData()
                        return
                    }
                    // The server's flag decides whether loadMore may go on, so the last page stops
                    // further requests.
                    hasMore = data.data.isHasMore
                    if (refresh) {
                        adapter!!.setList(data.data.list)
                    } else {
                        adapter!!.addList(data.data.list)
                    }
                    viewRef?.get()?.onSuccess()
                }

                override fun onFailure(code: Int, msg: String) {
                    if (!refresh) pageNo--
                    viewRef?.get()?.onError()
                }
            })
        }
    }

}
