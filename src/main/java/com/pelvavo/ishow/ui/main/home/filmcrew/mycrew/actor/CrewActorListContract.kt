/*
 * Loads both actor lists of a crew with a single request, fills the recommended and invited
 * adapters from the response, and reports success or failure to the view.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.actor

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView

import java.util.ArrayList

class CrewActorListContract {

    interface CrewActorView : BaseView<CrewActorPresenter> {
        fun showLoading()
        fun onSuccess()
        fun onError()
    }

    class CrewActorPresenter(var view : CrewActorView) : BasePresenter {

        init {
            this.view.setPresenter(this)
        }

        var adapterRecommend: CrewActorListAdapter? = null
        var adapterInvited: CrewActorListAdapter? = null

        /**
         * Each call replaces the adapters' contents. If a list is missing from the response, that
         * adapter keeps showing its previous rows. If an adapter is still null, its list is
         * dropped.
         */
        fun refresh(crewIdCode : String) {
            Repo.getInstance().filmCrewActorList(CrewRequest(crewIdCode), object: Repo.RequestListener<CrewActorListResponse> {
                override fun onSuccess(listResponse: CrewActorListResponse) {
                    // The view is told of success before the adapters are filled, even when the
                    // response carries no data.
                    view.onSuccess()
                    listResponse.data?.let { data ->
                        data.recommendActorList?.let { list ->
                            adapterRecommend?.bindData(list)
                        }
                        data.invitedActorList?.let { list ->
                            adapterInvited?.bindData(list)
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    view.onError()
                }

            })
        }

    }
}
