/*
 * Defines the feed view and a presenter that pages Repo.feeds results into a FeedsAdapter. The
 * view is held weakly and the adapter is assigned from outside, so both may be absent when a
 * response arrives. pageNo and hasMore are the only paging state. refresh restarts at page 1 and
 * shows loading, while loadMore requests the next page only while the server reports more. A
 * failed later page is rolled back so it is asked for again.
 */
package com.pelvavo.ishow.ui.main.feeds

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.BasePageRequest
import com.pelvavo.ishow.repository.network.response.feeds.FeedsResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.util.LLog
import java.lang.ref.WeakReference

class FeedsContract {

    interface FeedsView : BaseView<FeedsPresenter> {
        fun showLoading()
        fun onSuccess()
        fun onError(refresh: Boolean)
        fun scrollToTop()
    }

    class FeedsPresenter : BasePresenter<FeedsView> {
        override var viewRef: WeakReference<FeedsView>? = null

        var adapter: FeedsAdapter? = null
        private var pageNo = 1
        private var hasMore = true

        fun refresh() {
            viewRef?.get()?.showLoading()
            load(true)
        }

        fun loadMore() {
            if (hasMore) {
                load(false)
            }
        }

        private fun load(refresh: Boolean) {
            if (refresh) {
                pageNo = 1
            } else {
                pageNo++
            }
            val request = BasePageRequest(pageNo)
            Repo.getInstance().feeds(request, object : Repo.RequestListener<FeedsResponse> {
                override fun onSuccess(data: FeedsResponse) {
                    // A response without the flag leaves hasMore as it was.
                    data.data?.hasMore?.let { hasMore = it }
                    val list = data.data?.list
                    if (list != null) {
                        // An empty page is reported through onError with the refresh flag. For a
                        // later page, onError(false) only stops the spinner in the fragment and
                        // keeps the list on screen.
                        val handled = if (list.size == 0) {
                            viewRef?.get()?.onError(refresh)
                        } else {
                            viewRef?.get()?.onSuccess()
                            if (refresh) adapter?.bind(list) else adapter?.addList(list)
                        }
                        if (handled != null) {
                            return
                        }
                    }
                    // Missing list, or nothing was there to take the result
                    viewRef?.get()?.onError(refresh)
                }

                override fun onFailure(code: Int, msg: String) {
                    // Undoes the increment made in load, and the guard keeps pageNo at 1 or above.
                    // For example, a failed page 3 sets pageNo back to 2, so the next loadMore
                    // requests page 3 again.
                    if (!refresh && pageNo > 1) pageNo--
                    viewRef?.get()?.onError(refresh)
                }
            })
        }

        fun scrollToTop() {
            viewRef?.get()?.scrollToTop()
        }

        private fun log(msg: String) {
            LLog.d("FeedsFragment_presenter", msg)
        }
    }
}
