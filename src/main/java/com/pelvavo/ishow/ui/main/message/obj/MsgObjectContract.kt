/*
 * Defines the view and presenter for a paged list of messages whose type the caller sets. The
 * constructor only binds the presenter to the view. The caller must call setType before start,
 * because start fetches the adapter from the view and sends the first request. Unlike
 * FansContract, the page number moves before each request and is rolled back when a load-more
 * fails or comes back empty, so the next loadMore retries the same page.
 */
package com.pelvavo.ishow.ui.main.message.obj

import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.MessageTypesRequest
import com.pelvavo.ishow.repository.network.response.MessageBean
import com.pelvavo.ishow.repository.network.response.MessageResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class MsgObjectContract {
    interface MsgObjectView : BaseView<MsgObjectPresenter> {
        fun onSuccess()
        fun onNoData()
        val adapter: MsgObjectAdapter
    }

    class MsgObjectPresenter(view: MsgObjectView) : BasePresenter<MsgObjectView> {
        override var viewRef: WeakReference<MsgObjectView>? = null
        private var pageNo = 1
        private var adapter: MsgObjectAdapter? = null
        private var beans: MutableList<MessageBean>? = null
        /**
         * This stays null until setType is called, and every request sends whatever value is held
         * here.
         */
        private var type: String? = null
        private var hasMore = false

        init {
            pageNo = 1
            view.presenter = this
            viewRef = WeakReference(view)
        }

        override fun onAttach(v: MsgObjectView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        fun setType(type: String) {
            this.type = type
        }

        fun start() {
            // The view must still be alive and its adapter set by now, or the !! throws.
            adapter = viewRef?.get()?.adapter
            adapter!!.setPresenter(this)
            refresh()
        }

        fun refresh()
        {
            loadData(true)
        }

        fun loadMore()
        {
            // hasMore comes from the last non-empty response. It stays false before the first page
            // arrives.
            if (hasMore)
                loadData(false)
        }

        private fun loadData(refresh: Boolean)
        {
            // For example, with pageNo at 2, loadMore requests "3". If that comes back empty or
            // fails, the rollback below returns pageNo to 2.
            if (refresh) {
                pageNo = 1
            } else {
                pageNo++
            }

            val request = MessageTypesRequest()
            request.messageType = type//赞的type=4

            request.pageNo = "" + pageNo
            RemoteRepository.getInstance().messagesTypes(request, object : RemoteRepository.RequestListener<MessageResponse> {
                override fun onSuccess(data: MessageResponse?) {
                    if (data == null || data.data == null || data.data?.list == null || data.data?.list?.size == 0) {
                        // A refresh keeps pageNo at 1. Only a load-more undoes its increment.
                        if (!refresh) pageNo--
                        viewRef?.get()?.onNoData()
                        return
                    }

                    if (refresh) {
                        beans = data.data?.list
                        adapter!!.setList(beans)
                    } else {
                        beans!!.addAll(data.data?.list?.toMutableList()!!)
                    }

                    hasMore = data.data?.hasMore!!

                    adapter!!.notifyDataSetChanged()
                    viewRef?.get()?.onSuccess()
                }

                override fun onFailure(code: Int, msg: String) {
                    // The same rollback as for an empty page, so a failed load-more leaves the
                    // list where it was.
                    if (!refresh) pageNo--
                    viewRef?.get()?.onNoData()
                }
            })


        }

    }
}
