/*
 * Pages through the replies of one comment. The view supplies the adapter, while the presenter
 * owns the reply list and the page counter; each loadMore asks RemoteRepository for the next page
 * and appends the result. Callers set the ids, pass the first replies to init and then call
 * setHasMore(true), because loadMore does nothing while hasMore is false.
 */
package com.pelvavo.ishow.ui.comment.reply

import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.ReplyListRequest
import com.pelvavo.ishow.repository.network.response.ReplyBean
import com.pelvavo.ishow.repository.network.response.ReplyListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class ReplyContract {

    interface ReplyView : BaseView<ReplyPresenter> {

        val adapter: ReplyAdapter

        fun showHasMore(show: Boolean)
    }

    class ReplyPresenter(replyView: ReplyView) : BasePresenter<ReplyView> {
        override var viewRef: WeakReference<ReplyView>? = null
        private var currentPageNo = 0
        private var videoIdCode: String? = null
        private var commentIdCode: String? = null
        private val replyBeanList = ArrayList<ReplyBean>()
        private var hasMore = false
        private val adapter: ReplyAdapter

        /**
         * Stores the flag that loadMore checks and mirrors it to the view's more button, but only
         * while the view is still referenced.
         */
        fun setHasMore(hasMore: Boolean) {
            this.hasMore = hasMore
            viewRef?.get()?.showHasMore(hasMore)
        }

        /**
         * Registers itself on the view and caches the view's adapter, so the view must have built
         * its adapter before this runs.
         */
        init {
            viewRef = WeakReference(replyView)
            replyView.presenter = this
            adapter = replyView.adapter
        }

        fun setVideoIdCode(videoIdCode: String) {
            this.videoIdCode = videoIdCode
            adapter.setVideoIdCode(videoIdCode)
        }

        fun setCommentIdCode(commentIdCode: String) {
            this.commentIdCode = commentIdCode
        }

        /**
         * Resets to page 1 and hands the adapter this presenter's own list. add later only
         * notifies, so appended items appear only if the adapter keeps reading that same list.
         */
        fun init(list: List<ReplyBean>) {
            currentPageNo = 1
            replyBeanList.clear()
            replyBeanList.addAll(list)
            adapter.setReplyBeans(replyBeanList)
            adapter.notifyDataSetChanged()
        }

        private fun add(list: List<ReplyBean>) {
            replyBeanList.addAll(list)
            adapter.notifyDataSetChanged()
        }

        fun loadMore() {
            if (!hasMore) {
                return
            }
            val request = ReplyListRequest()
            request.commentIdCode = commentIdCode
            // Sends the current number and then advances it. Right after init the request carries
            // "1" and the counter becomes 2.
            request.pageNo = "" + currentPageNo++
            RemoteRepository.getInstance().replyList(request, object : RemoteRepository.RequestListener<ReplyListResponse> {
                override fun onSuccess(data: ReplyListResponse) {
                    setHasMore(data.data.isHasMore)
                    add(data.data.list)
                }

                override fun onFailure(code: Int, msg: String) {
                    // Rolls the counter back so that the next loadMore asks for the same page
                    // again.
                    currentPageNo--

                }
            })
        }
    }
}
