/*
 * Drives the crew basic-info edit screen: loadData fetches a crew's detail for display, and
 * updateData or addData send an edited CrewBean back to the repository. Each request reports back
 * through an anonymous listener that reaches the view only through a weak reference. A callback
 * that arrives after the view is gone is silently dropped. Both save paths post a CrewEditEvent
 * for other subscribers before asking the view to quit.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.edit

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewDetailResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

/**
 * 团队基础信息编辑-> 契约类
 */
class CrewEditContract {

    /**
     * View 回调
     */
    interface CrewEditView : BaseView<CrewEditPresenter> {

        fun quit()

        fun showLoading(show: Boolean)

        fun onSuccess(data: CrewBean)

        fun onError()
    }

    /**
     * Presenter 处理类
     * @param view View 处理回调
     */
    class CrewEditPresenter(view: CrewEditView) : BasePresenter<CrewEditView> {

        /**
         * Every callback reads the view through this reference, so a collected view simply misses
         * the result instead of being kept alive by a pending request.
         */
        override var viewRef: WeakReference<CrewEditView>? = null

        /**
         * Construction wires both directions: the view gets this presenter, and the presenter
         * keeps only a weak reference to the view.
         */
        init {
            view.presenter = this
            viewRef = WeakReference(view)
        }

        override fun onAttach(v: CrewEditView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        /**
         * 加载数据
         */
        fun loadData(filmCrewIdCode: String) {

            // The loading state is switched on before the request is issued.
            viewRef?.get()?.showLoading(true)

            Repo.getInstance().filmCrewDetail(
                CrewRequest(filmCrewIdCode),
                object : Repo.RequestListener<CrewDetailResponse> {
                    override fun onSuccess(data: CrewDetailResponse) {
                        // A success response with no data is reported to the view through onError.
                        val bean = data.data
                        if (bean == null) viewRef?.get()?.onError() else viewRef?.get()?.onSuccess(bean)
                    }

                    // The code and message are discarded, so the view cannot tell a network error
                    // from an empty response.
                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.onError()
                    }
                })
        }

        /**
         * 更新数据
         */
        fun updateData(bean: CrewBean) {
            Repo.getInstance().updateFilmCrew(
                bean,
                object : Repo.RequestListener<BaseResponse> {
                    override fun onSuccess(data: BaseResponse) {
                        // The event is posted before quit, so subscribers learn of the change even
                        // if the view is already gone.
                        EventBus.getDefault().post(CrewEditEvent())
                        viewRef?.get()?.quit()
                    }

                    // On failure no event is posted and the view stays open, so the user can
                    // retry.
                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.onError()
                    }
                })
        }

        /**
         * 新增数据
         */
        fun addData(bean: CrewBean) {
            // Follows the same success and failure flow as updateData and differs only in the
            // repository call.
            Repo.getInstance().addFilmCrew(
                bean,
                object : Repo.RequestListener<BaseResponse> {
                    override fun onSuccess(data: BaseResponse) {
                        EventBus.getDefault().post(CrewEditEvent())
                        viewRef?.get()?.quit()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.onError()
                    }
                })
        }
    }
}
