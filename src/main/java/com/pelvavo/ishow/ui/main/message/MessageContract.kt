/*
 * Pairs a message list view contract with a presenter that pages server messages into the view's
 * adapter and merges instant-message notifications into it. The constructor links view, presenter
 * and adapter in both directions and holds the view only weakly, so callbacks that arrive after
 * the view is gone skip it. refresh reloads page 1 and replaces the adapter's items, while
 * loadMore appends the next page as long as the server reports more. onImMessageNotify updates or
 * inserts one conversation row and posts the adapter notification to the main handler.
 */
package com.pelvavo.ishow.ui.main.message

import android.util.Log
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.MessagePrimaryRequest
import com.pelvavo.ishow.repository.network.response.MessageBean
import com.pelvavo.ishow.repository.network.response.MessageResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class MessageContract {

    interface MessageView : BaseView<MessagePresenter>{

        val adapter:MessageAdapter?

        fun showRefreshing(show:Boolean)

        fun onLoadFinish(hasData:Boolean)

    }




    class MessagePresenter:BasePresenter<MessageView>{

        override var viewRef: WeakReference<MessageView>? = null

        /**
         * Copied from each successful response; loadMore does nothing once it is false.
         */
        private var hasMore = true

        /**
         * Starts at 0, so a loadMore before any refresh asks for page 1.
         */
        private var pageNo = 0


        internal var adapter: MessageAdapter?=null

        constructor(view:MessageView){

            view.presenter = this

            adapter = view.adapter
            adapter?.setPresenter(this)

            viewRef = WeakReference(view)

        }



        fun refresh() {

            pageNo = 1

            load(refresh = true)
        }

        fun loadMore() {
            Log.d("MessageContract", "loadMore")

            if(hasMore){

                pageNo++

                load(refresh = false)

            }

        }

        private fun load(refresh:Boolean){
            val request = MessagePrimaryRequest()
            request.pageNo = (""+pageNo)
            // Captured so that the callbacks judge the page this request asked for, even if pageNo
            // has changed since.
            val tmpPage = pageNo
            RemoteRepository.getInstance().messagesPrimary(request,object : RemoteRepository.RequestListener<MessageResponse>{

                override fun onSuccess(data: MessageResponse?) {
                    var hasData = true
                    viewRef?.get()?.showRefreshing(false)



                    data?.data?.apply {
                        // Qualified with the presenter label because the response data has its own
                        // hasMore.
                        this@MessagePresenter.hasMore = this.hasMore

                        // A non-null list counts as data, even when it is empty: refresh replaces
                        // the adapter contents, paging appends, and the early return skips the
                        // report below.
                        this.list?.run {
                            if(refresh){
                                adapter?.bind(this)
                            }else{
                                adapter?.add(this)
                            }
                            viewRef?.get()?.onLoadFinish(hasData)
                            return

                        }
                    }
                    // No list on page 1 reports no data; on later pages it reports true, so the
                    // items already shown still count.
                    viewRef?.get()?.onLoadFinish(if(tmpPage == 1){
                        false
                    }else {
                        true
                    })
                }

                override fun onFailure(code: Int, msg: String) {
                    // Undoes the increment from loadMore; for example, if page 3 fails, pageNo
                    // goes back to 2 and the next loadMore asks for page 3 again.
                    if (!refresh) pageNo--
                    viewRef?.get()?.showRefreshing(false)

                    viewRef?.get()?.onLoadFinish(if(tmpPage == 1){
                        false
                    }else {
                        true
                    })

                }

            })
        }

        fun onImMessageNotify( event: NotifyEvent) {


            adapter?.list?.let { list ->
                val size = list?.size ?: 0

                for (i in 0 until size) {

                    val bean = list.get(i)

                    // Finds the type "5" row from the same sender, sets its preview text and marks
                    // it unread, then stops at the first match after posting the change notice for
                    // that position.
                    if (bean.messageType == "5" && bean.imUserId == event.from) {
                        bean.title = event.body
                        bean.hasRead = false
                        bean.fromHuanxin = true

                        ThreadManager.getMainHandler().post(Runnable {

                            adapter?.notifyItemChanged(i) ?: throw NullPointerException()
                            Log.d("MessageContract", "run: pos=$i")

                        })
                        return
                    }

                }

                // No row exists for this sender yet, so a new type "5" row is built from the event
                // and put at the top, shifting every existing row down by one.
                val bean = MessageBean()
                bean.messageType = "5"
                bean.title = event.body
                bean.avatar = event.avatar
                bean.nickname = event.nickName
                bean.userIdCode = event.userIdCode
                bean.imUserId = event.from
                bean.fromHuanxin = true

                list.add(0, bean)
                ThreadManager.getMainHandler().post(Runnable {

                    adapter?.notifyItemInserted(0)

                })



            }
        }

    }


}
