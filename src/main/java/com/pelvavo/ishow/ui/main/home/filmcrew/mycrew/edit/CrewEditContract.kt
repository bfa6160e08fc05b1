/*
 * Defines the view and presenter pair for editing a film crew. The presenter asks the shared Repo
 * for a crew's detail, or sends an added or updated CrewBean, and reports back through the view.
 * Building the presenter registers it with its view straight away. After a successful add or
 * update, it posts a CrewEditEvent on the default EventBus and then asks the view to quit, so
 * subscribed screens can refresh. Any failure only calls onError.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.edit

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewDetailResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import org.greenrobot.eventbus.EventBus

class CrewEditContract {
    interface CrewEditView : BaseView<CrewEditPresenter> {
        fun onError()
        fun onSuccess(data: CrewBean)
        fun quit()
        fun showLoading(show: Boolean)
    }

    class CrewEditPresenter(var view: CrewEditView) : BasePresenter {
        init {
            view.setPresenter(this)
        }

        fun loadData(filmCrewIdCode: String) {
            view.showLoading(true)
            Repo.getInstance().filmCrewDetail(CrewRequest(filmCrewIdCode), object: Repo.RequestListener<CrewDetailResponse> {
                override fun onSuccess(data: CrewDetailResponse) {
                    // A response whose data is null reaches neither view callback, so the view
                    // gets no result and no error in that case.
                    data.data?.apply {
                        view.onSuccess(this)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    view.onError()
                }
            })
        }

        fun updateData(bean: CrewBean) {
            Repo.getInstance().updateFilmCrew(bean, object: Repo.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    // The event has no fields, so subscribers only learn that some crew was saved,
                    // not which one. It is posted before quit so it goes out while this screen
                    // still exists.
                    EventBus.getDefault().post(CrewEditEvent())
                    view.quit()
                }

                override fun onFailure(code: Int, msg: String) {
                    view.onError()
                }
            })
        }

        fun addData(bean: CrewBean) {
            Repo.getInstance().addFilmCrew(bean, object: Repo.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    EventBus.getDefault().post(CrewEditEvent())
                    view.quit()
                }

                override fun onFailure(code: Int, msg: String) {
                    view.onError()
                }
            })
        }
    }
}
