/*
 * Loads one crew's announcements from Repo a page at a time, pushes each page into the adapter and
 * then tells the view whether it worked. refresh and loadMore share pageNo. Constructing the
 * presenter registers it with the view through setPresenter. The adapter must be set before a
 * response arrives, or the rows are silently dropped.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewAnnounceListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView

class AnnounceListContract {

    class AnnounceListPresenter(
        var view: AnnounceListView,
        var filmCrewIdCode: String
    ) : BasePresenter {
        private var pageNo = 1
        var adapter: AnnounceListAdapter? = null

        init {
            view.setPresenter(this)
        }

        fun refresh() {
            pageNo = 1
            loadData(true)
        }

        fun loadMore() {
            // The page number goes up before the request. onFailure takes it back down so that a
            // retry asks for the same page.
            pageNo++
            loadData(false)
        }

        private fun loadData(refresh: Boolean) {
            val request = CrewRequest(filmCrewIdCode, pageNo)
            Repo.instance.filmCrewAnnounceList(request, object : Repo.RequestListener<CrewAnnounceListResponse> {
                override fun onSuccess(data: CrewAnnounceListResponse) {
                    val list = data.data?.list
                    // A success with no list counts as an error. Unlike onFailure, this branch
                    // leaves pageNo as it is.
                    if (list != null) {
                        if (refresh) {
                            adapter?.bindList(list)
                        } else {
                            adapter?.addList(list)
                        }
                        view.onSuccess()
                    } else {
                        view.onError()
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    // A failed refresh leaves pageNo at 1, so only a failed load-more has to be
                    // undone.
                    if (!refresh) pageNo--
                    view.onError()
                }

            })
        }

    }

    interface AnnounceListView : BaseView<AnnounceListPresenter> {
        fun onSuccess()
        fun onError()
    }
}
