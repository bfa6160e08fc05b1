/*
 * Defines the view and presenter for a paged list of messages of one fixed type. Constructing the
 * presenter binds it both ways: it sets itself on the view, keeps the view weakly, and registers
 * with the view's adapter. start and refresh fetch page 1 from RemoteRepository, and loadMore
 * fetches the next page. Each response either replaces the adapter's list or appends to it, then
 * reports onSuccess or onNoData back to the view. The hasMore and loading flags gate loadMore so
 * that it runs only after a page reported more data and while no request is in flight.
 */
package com.pelvavo.ishow.ui.main.message.fans

import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.MessageTypesRequest
import com.pelvavo.ishow.repository.network.response.MessageBean
import com.pelvavo.ishow.repository.network.response.MessageResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class FansContract {
    interface FansView : BaseView<FansPresenter> {
        fun onSuccess()
        fun onNoData()
        val adapter: FansAdapter
    }

    /**
     * The constructor reads view.adapter and hands itself to it, so the view must already hold its
     * adapter when this presenter is built.
     */
    class FansPresenter(view: FansView) : BasePresenter<FansView> {
        override var viewRef: WeakReference<FansView>? = null
        private var pageNo = 1
        private var adapter: FansAdapter? = null
        private var beans: MutableList<MessageBean>? = null
        
        /**
         * Comes from the last non-empty response's flag. It stays false before the first page
         * arrives, so loadMore does nothing until then.
         */
        private var hasMore = false

        /**
         * This is true from sending a request until either callback runs. It blocks overlapping
         * loadMore calls, but refresh does not check it.
         */
        private var loading = false

        init {
            pageNo = 1
            view.presenter = this
            viewRef = WeakReference(view)
            adapter = view.adapter

            adapter?.setPresenter(this)
        }

        override fun onAttach(v: FansView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        fun start() {
            refresh()
        }

        fun refresh()
        {
            loadData(true)
        }

        fun loadMore()
        {
            if (hasMore && !loading)
                loadData(false)
        }

        /**
         * A refresh restarts at page 1. Otherwise the next page is requested, and the page number
         * moves to it once a response arrives.
         */
        private fun loadData(refresh: Boolean)
        {
            val page = if (refresh) 1 else pageNo + 1
            loading = true

            val request = MessageTypesRequest()
            // The message type is fixed here, while MsgObjectContract takes its type from the
            // caller.
            request.messageType = "2"

            request.pageNo = "" + page
            RemoteRepository.getInstance().messagesTypes(request, object : RemoteRepository.RequestListener<MessageResponse> {
                override fun onSuccess(data: MessageResponse?) {
                    loading = false
                    // The page number moves here, before the empty check. A load-more for page 3
                    // that comes back empty still leaves pageNo at 3.
                    pageNo = page
                    if (data == null || data.data == null || data.data?.list == null || data.data?.list?.size == 0) {
                        viewRef?.get()?.onNoData()
                        return
                    }

                    // A refresh installs the response's list as the adapter's list. A load-more
                    // appends to the list kept from the last refresh.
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
                    loading = false
                    // A failed load-more leaves pageNo and hasMore unchanged, so the next loadMore
                    // asks for the same page again.
                    viewRef?.get()?.onNoData()
                }
            })


        }

    }
}
