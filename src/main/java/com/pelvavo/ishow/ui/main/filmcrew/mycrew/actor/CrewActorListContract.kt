/*
 * Loads the recommended and invited actors of one crew in a single repository call and binds each
 * list into its own adapter. The view creates the presenter, which links itself back to the view.
 * An adapter that was never set simply receives nothing.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class CrewActorListContract {

    interface CrewActorView : BaseView<CrewActorPresenter> {

        fun showLoading()

        fun onSuccess()

        fun onError()
    }

    class CrewActorPresenter(view: CrewActorView) : BasePresenter<CrewActorView> {

        override var viewRef: WeakReference<CrewActorView>? = null

        init {
            view.presenter = this
            viewRef = WeakReference(view)
        }

        var adapterRecommend: CrewActorListAdapter? = null

        var adapterInvited: CrewActorListAdapter? = null


        fun refresh(crewIdCode: String) {
            val request = CrewRequest(crewIdCode)
            Repo.getInstance().filmCrewActorList(request, object : Repo.RequestListener<CrewActorListResponse> {
                override fun onSuccess(data: CrewActorListResponse) {
                    // The view hears of success before the adapters are rebound. A list missing
                    // from the response leaves its adapter unchanged.
                    viewRef?.get()?.onSuccess()

                    data.data?.let {
                        it.recommendActorList?.let { adapterRecommend?.bindData(it)  }

                        it.invitedActorList?.let { adapterInvited?.bindData(it) }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    // Failures only reach the view, and both adapters keep their rows.
                    viewRef?.get()?.onError()
                }

            })

        }
    }
}
