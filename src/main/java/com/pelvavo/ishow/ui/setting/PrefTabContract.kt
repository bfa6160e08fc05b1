/*
 * Ties a preference-tab view to a presenter that records the chosen tab. Building the presenter
 * registers it on the view; updateTabIndex then uploads the index, saves it locally and closes the
 * view without waiting for the reply.
 */
package com.pelvavo.ishow.ui.setting

import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.SettingTabRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import java.lang.ref.WeakReference

class PrefTabContract {

    interface PrefTabView : BaseView<PrefTabPresenter> {
        fun quit()
    }

    class PrefTabPresenter(viewV: PrefTabView) : BasePresenter<PrefTabView> {

        private var view = viewV
        /**
         * Left null; the presenter reaches its view only through the strong view field.
         */
        override var viewRef: WeakReference<PrefTabView>? = null

        init {
            view.presenter = this
        }

        fun updateTabIndex(tabIndex: Int) {
            val request = SettingTabRequest(tabIndex)

            RemoteRepository.getInstance().updateTabIndex(request,
                object : RemoteRepository.RequestListener<BaseResponse> {
                    override fun onFailure(code: Int, msg: String) {

                    }

                    override fun onSuccess(data: BaseResponse?) {

                    }
                }
            )

            // Runs right after the request is sent, so the local value is kept even if the upload
            // fails.
            PrefTabUtil.savePrefTabLocal(tabIndex)

            view.quit()
        }
    }
}
