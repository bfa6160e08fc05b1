/*
 * Loads and pages the comment list for one object, identified by an id code and a type.
 * CommentPresenter sends page requests to RemoteRepository and remembers the current page and
 * whether more pages exist. It pushes each result into the view's adapter and the count header.
 * The view is held through a WeakReference, so a callback that arrives after the view is collected
 * updates nothing. start must run first: it takes the adapter from the view and binds it to this
 * presenter, and both loading results and addComment use that adapter.
 */
package com.pelvavo.ishow.ui.comment

import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.CommentListRequest
import com.pelvavo.ishow.repository.network.response.CommentListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class CommentContract {

    interface CommentView : BaseView<CommentPresenter> {
        fun isAlive(): Boolean

        val adapter: CommentAdapter

        fun goInputDialog(id: String, type: String)

        fun scrollToTop()

        fun bindCommentNum(total: String)

        fun onNoData()

        fun onSuccess()
    }

    class CommentPresenter(view: CommentView,
                           private val objectIdCode: String,
                           private val objectType: String) : BasePresenter<CommentView> {

        override open var viewRef: WeakReference<CommentView>? = null

        /**
         * Page of the latest request, counting from 1; refresh resets it to 1 and loadMore moves
         * it forward before sending.
         */
        private var currentPageNo: Int = 0
        /**
         * Starts false, so loadMore does nothing until a successful response reports that more
         * pages exist.
         */
        private var hasMore: Boolean = false
        private var adapter : CommentAdapter? = null
        var tmpObjectIdCode : String? = null
        var tmpObjectType : String? = null
        /**
         * Holds the server's count from the last good response; addComment raises it locally, and
         * the next refresh replaces it with the server value.
         */
        private var commentNum = 0

        init {
            this.currentPageNo = 1
            // The constructor wires itself into the view, so a caller only has to create the
            // presenter.
            view.presenter = this
            viewRef = WeakReference(view)
        }

        override fun onAttach(v: CommentView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        fun start() {
            adapter = viewRef?.get()?.adapter

            adapter?.apply {
                setPresenter(this@CommentPresenter)
                setObjectIdCode(this@CommentPresenter.objectIdCode)
                setObjectType(this@CommentPresenter.objectType)
                // Runs only when the view returned an adapter. Inside apply, this means the
                // adapter, so the presenter's refresh is named explicitly.
                this@CommentPresenter.refresh()
            }
        }


        fun refresh() {
            loadData(true)
        }

        fun loadMore() {
            loadData(false)
        }

        /**
         * The page number changes before the request goes out. For example, on page 2 with hasMore
         * true, loadMore requests page 3, and a failure moves it back to 2.
         */
        private fun loadData(refresh: Boolean) {
            if (refresh) {
                currentPageNo = 1
            } else {
                if (hasMore) {
                    currentPageNo++
                } else {
                    return
                }
            }

            val request = CommentListRequest()
            request.pageNo = currentPageNo
            request.objectIdCode = objectIdCode
            request.objectType = objectType

            RemoteRepository.getInstance()
                .commentList(request, object : RemoteRepository.RequestListener<CommentListResponse> {

                    override fun onSuccess(data: CommentListResponse?) {
                        // A missing or empty list shows the no-data state and leaves hasMore and
                        // the count unchanged. After a loadMore, the advanced page number is not
                        // rolled back here.
                        if (data?.data == null || data.data.list == null || data.data.list.size == 0) {
                            viewRef?.get()?.onNoData()
                            return
                        }

                        hasMore = data.data.isHasMore
                        val commentListData = data.data
                        // commentNum arrives as a string and must parse as an Int.
                        commentNum = commentListData.commentNum.toInt()
                        // hasMore and commentNum are already updated at this point, but the list
                        // and header change only while the view reports itself alive.
                        if (viewRef?.get()?.isAlive() == true) {
                            viewRef?.get()?.bindCommentNum(commentListData.commentNum)
                            if (refresh) {
                                adapter?.setList(commentListData.list)
                            } else {
                                adapter?.add(commentListData.list)
                            }
                            viewRef?.get()?.onSuccess()
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        // A failed loadMore undoes the increment, so the next loadMore asks for
                        // the same page again. A failed refresh shows the no-data state instead.
                        if (!refresh) {
                            currentPageNo--
                            return
                        }
                        viewRef?.get()?.onNoData()
                    }
                })
        }

        fun goInput() {
            viewRef?.get()?.goInputDialog(objectIdCode, objectType)
        }

        /**
         * Shows a comment the user just posted without reloading from the server. It builds a bean
         * from fixed nickname and time text plus the logged-in user's avatar. The adapter!!
         * requires that start has already run.
         */
        fun addComment(content: String, commentIdCode: String) {
            val commentBean = CommentListResponse.DataBean.CommentBean()
            commentBean.content = content
            commentBean.userNickname = "我"
            commentBean.commentTime = "刚刚"
            commentBean.userAvatar = LoginManager.getInstance().avatar
            commentBean.commentIdCode = commentIdCode

            adapter!!.add(commentBean)

            commentNum++
            viewRef?.get()?.bindCommentNum("" + commentNum)

            viewRef?.get()?.scrollToTop()
        }

    }
}
