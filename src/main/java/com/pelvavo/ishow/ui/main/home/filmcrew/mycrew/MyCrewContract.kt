/*
 * Loads the user's crew list one page at a time and puts each result straight into a
 * MyCrewAdapter, which the presenter reaches through its adapter property. refresh goes back to
 * page 1 and replaces the adapter's rows, while loadMore asks for the next page and appends it.
 * pageNo and hasMore hold the paging state that both paths share, and only a successful response
 * updates hasMore.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.BasePageRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView

import java.util.ArrayList

class MyCrewContract {

    interface MyCrewView : BaseView<MyCrewPresenter> {
        fun onSuccess(list: ArrayList<CrewBean>)
        fun onFail()
    }

    class MyCrewPresenter(var view: MyCrewView) : BasePresenter {

        /**
         * Setting an adapter also gives it a back-reference to this presenter. Set it before
         * refresh, because results are dropped while it is null.
         */
        var adapter: MyCrewAdapter? = null
            set(value) {
                value?.presenter = this
                field = value
            }
        private var pageNo: Int = 1
        private var hasMore: Boolean = true

        init {
            this.view.setPresenter(this)
        }

        fun refresh() {
            pageNo = 1
            loadData(true)
        }

        fun loadMore() {
            if (hasMore) {
                pageNo++
                loadData(false)
            }
        }

        private fun loadData(refresh: Boolean) {
            Repo.getInstance().userFilmCrewList(BasePageRequest(pageNo), object : Repo.RequestListener<CrewListResponse> {
                override fun onSuccess(listResponse: CrewListResponse) {
                    listResponse.data?.let { data ->
                        hasMore = data.hasMore
                        data.list?.let {
                            if (refresh) {
                                adapter?.bind(it)
                            } else {
                                adapter?.add(it)
                            }
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    // This undoes loadMore's increment. For example, if loading page 4 after page
                    // 3 fails, pageNo goes back to 3, so the next loadMore asks for page 4 again.
                    if (!refresh) pageNo--
                    view.onFail()
                }
            })
        }
    }

}
