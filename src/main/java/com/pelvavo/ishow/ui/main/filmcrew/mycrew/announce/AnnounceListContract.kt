/*
 * Pairs the announcement list view callbacks with a presenter that pages one crew's announcements.
 * The presenter wires itself into the view when constructed and holds the view only weakly. Each
 * load goes through Repo with the current pageNo. The result replaces the adapter's list on
 * refresh and is appended on loadMore. pageNo and hasMore carry paging state from call to call,
 * and a failed load-more rolls both the page and the adapter's guard back so a later scroll
 * retries.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceBean
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewAnnounceListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView

import java.lang.ref.WeakReference

object AnnounceListContract {

    interface AnnounceListView : BaseView<AnnounceListPresenter> {

        fun onSuccess()

        fun onError()
    }

    /**
     * Construction sets view.presenter, so creating the object is enough to connect it to its
     * view.
     */
    class AnnounceListPresenter(view: AnnounceListView, filmCrewIdCode: String) : BasePresenter<AnnounceListView> {

        /**
         * Must be set before a response arrives; otherwise the rows of that page are dropped
         * silently.
         */
        var adapter: AnnounceListAdapter? = null

        var filmCrewIdCode: String

        private var pageNo = 0

        private var hasMore = true

        override var viewRef: WeakReference<AnnounceListView>? = null

        init {
            view.presenter = this
            viewRef = WeakReference(view)

            // Pages are numbered from 1.
            pageNo = 1
            this.filmCrewIdCode = filmCrewIdCode
        }

        override fun onAttach(v: AnnounceListView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        /**
         * hasMore is not reset here; it changes only when this refresh's response arrives.
         */
        fun refresh() {
            pageNo = 1
            loadData(true)
        }

        fun loadMore() {
            // The page is advanced before the request, so the request asks for the next page.
            // hasMore comes from the last response, so paging stops at the end of the list.
            if (hasMore) {
                pageNo++
                loadData(false)
            }
        }

        private fun loadData(refresh: Boolean) {
            val request = CrewRequest(filmCrewIdCode, pageNo)
            Repo.getInstance().run {
                filmCrewAnnounceList(request, object : Repo.RequestListener<CrewAnnounceListResponse> {
                    override fun onSuccess(data: CrewAnnounceListResponse) {
                        val list: ArrayList<AnnounceBean>? = data.data?.list
                        // A missing data block or flag is treated as the last page.
                        hasMore = data.data?.hasMore ?: false
                        // A null list is reported as an error, though hasMore has already been
                        // updated.
                        if (list != null) {
                            if (refresh) {
                                adapter?.bindList(list)
                            } else {
                                adapter?.addList(list)
                            }
                            viewRef?.get()?.onSuccess()
                        } else {
                            viewRef?.get()?.onError()
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        // A refresh failure leaves pageNo at 1. Example: loading page 3 fails,
                        // pageNo returns to 2 and the guard to -1, so binding the third-from-last
                        // row again requests page 3 once more.
                        if (!refresh) {
                            pageNo--
                            adapter?.loadMoreAtCount = -1
                        }
                        viewRef?.get()?.onError()
                    }
                })
            }
        }

    }
}
