/*
 * Builds the view and presenter pair for the comment input panel. The presenter holds the target
 * ids and the prefilled text, and it pushes that text into the view on start. On send it either
 * posts a new comment on an object or a reply to a comment, and reports the result back through
 * onSuccess or onFail. Other screens hear about it through the default EventBus as a CommentEvent
 * or a ReplyEvent. Constructing the presenter also attaches it to the view, so nothing else is
 * needed to wire the two together.
 */
package com.pelvavo.ishow.ui.comment.input

import android.text.TextUtils
import android.util.ArrayMap

import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.CommentRequest
import com.pelvavo.ishow.repository.network.request.ReplyRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.CommentResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.comment.CommentEvent
import com.pelvavo.ishow.ui.comment.reply.ReplyEvent

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

class InputContract {

    interface InputView : BaseView<InputPresenter> {

        fun bindContent(content: String)

        fun onSuccess()

        fun onFail()

        fun getCurStage(): String
    }

    class InputPresenter(view: InputView,
                         private val objectIdCode: String?,
                         private val objectType: String?,
                         private val commentIdCode: String?,
                         private val toUserIdCode: String?,
                         private val content: String) : BasePresenter<InputView> {

        /**
         * Held weakly so that a pending network callback does not keep the view alive. Every call
         * goes through viewRef?.get()?., so a view that has been collected is simply skipped.
         */
        override var viewRef: WeakReference<InputView>? = null

        init {
            viewRef = WeakReference(view)
            // This side effect is why callers can construct the presenter and discard the
            // reference, as InputFragment.show does.
            view.presenter = this
        }

        fun getPage(): String {
            return AnalyticsUtil.PAGE_COMMENT_PANEL
        }

        private fun clickAnalytics(button: String, commentID: String) {
            // The capacity of 4 matches the four keys put below.
            val data = ArrayMap<String, String?>(4)
            data.put("videoID", objectIdCode)//视频ID
            data.put("userID", toUserIdCode)//用户ID
            data.put("commentID", commentID)//评论ID
            // This is null once the view is gone; the map's value type allows null.
            data.put("curStage", viewRef?.get()?.getCurStage())
            AnalyticsUtil.onEvent(getPage(), button, data)
        }

        // With an object type this is a comment on the object, otherwise a reply to a comment
        fun send(content: String) {
            // TextUtils.isEmpty is true for both null and "", so an empty objectType also takes
            // the reply path.
            if (!TextUtils.isEmpty(objectType)) {
                sendComment(content)
            } else {
                sendReply(content)
            }
        }

        private fun sendReply(content: String) {
            val request = ReplyRequest()
            request.commentIdCode = commentIdCode
            request.toUserIdCode = toUserIdCode
            request.content = content
            RemoteRepository.getInstance().reply(request, object : RemoteRepository.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    viewRef?.get()?.onSuccess()
                }

                override fun onFailure(code: Int, msg: String) {
                    viewRef?.get()?.onFail()
                }
            })

            // Posted as soon as the request is issued, outside the listener. The event therefore
            // carries only the locally known ids and text, with no server-assigned id.
            val replyEvent = ReplyEvent().apply {
                this.commentIdCode = this@InputPresenter.commentIdCode
                this.content = content
                this.toUserIdCode = this@InputPresenter.toUserIdCode
            }
            EventBus.getDefault().post(replyEvent)
        }

        private fun sendComment(content: String) {
            val request = CommentRequest()
            request.content = content
            request.objectIdCode = objectIdCode
            request.objectType = objectType
            RemoteRepository.getInstance().comment(request, object : RemoteRepository.RequestListener<CommentResponse> {
                override fun onSuccess(data: CommentResponse) {
                    viewRef?.get()?.onSuccess()
                    // Built inside onSuccess because commentIdCode comes from the server's
                    // response.
                    val event = CommentEvent().apply {
                        this.content = content
                        objIdCode = objectIdCode
                        objType = objectType
                        commentIdCode = data.data.commentIdCode
                        success = true
                    }
                    EventBus.getDefault().post(event)
                }

                override fun onFailure(code: Int, msg: String) {
                    viewRef?.get()?.onFail()
                }
            })
        }

        /**
         * The fragment calls this from onStart, after its view exists, so bindContent can reach
         * the edit box.
         */
        fun start() {
            viewRef?.get()?.bindContent(content)
        }

        private fun log(msg: String) {}
    }
}
