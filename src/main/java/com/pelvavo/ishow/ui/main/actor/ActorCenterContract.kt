/*
 * Pairs the actor screen's presenter with its view contract. The presenter calls view.onLoading
 * and fetches the recommended actor list from Repo. On success it either replaces the adapter's
 * list (refresh) or appends to it (loadMore), then reports success or error to the view. Assigning
 * its adapter also sets that adapter's presenter, linking the two both ways.
 */
package com.pelvavo.ishow.ui.main.actor

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.response.actorcenter.ActorListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView

import java.lang.ref.WeakReference

class ActorCenterContract {

    class ActorPresenter(var view: ActorView) : BasePresenter<ActorView> {

        override var viewRef: WeakReference<ActorView>? = null

        /**
         * Set by onDetach and cleared by onAttach. Responses that arrive while it is true are
         * dropped, leaving the view and adapter untouched.
         */
        private var detached = false

        override fun onAttach(v: ActorView) {
            super.onAttach(v)
            detached = false
        }

        override fun onDetach() {
            super.onDetach()
            detached = true
        }

        var adapter: ActorCenterAdapter? = null
            set(value) {
                field = value
                value?.let {
                    it.presenter = this
                }
            }

        fun refresh() {
            load(true)
        }

        fun loadMore() {
            load(false)
        }

        /**
         * refresh and loadMore issue the same request. The flag only chooses bindList or addList
         * and is passed on to onError.
         */
        private fun load(refresh: Boolean) {
            view.onLoading()
            Repo.getInstance().getRecommendActorList(object :
                Repo.RequestListener<ActorListResponse> {
                override fun onSuccess(data: ActorListResponse) {
                    if (detached) return
                    // A null data calls onError. Data with a null list calls neither onSuccess nor
                    // onError.
                    data.data?.let { bean ->
                        bean.list?.let { list ->
                            view.onSuccess()
                            if (refresh) {
                                adapter?.bindList(list)
                            } else {
                                adapter?.addList(list)
                            }
                        }
                    } ?: view.onError(refresh)
                }

                override fun onFailure(code: Int, msg: String) {
                    if (detached) return
                    view.onError(refresh)
                }
            })
        }
    }

    interface ActorView : BaseView<ActorPresenter> {

        fun onLoading()

        fun onSuccess()

        fun onError(refresh: Boolean)

    }
}
