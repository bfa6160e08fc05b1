/*
 * Sends like and unlike requests for an object and announces each successful change on the default
 * EventBus as a LikeEvent, where true marks a like and false a cancel. Both methods check login
 * first and send the user to the login screen instead of calling the server.
 */
package com.pelvavo.ishow.repository.manager

import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.network.request.LikeRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.ui.web.LikeEvent
import com.pelvavo.ishow.util.Router
import org.greenrobot.eventbus.EventBus

object LikeHelper {
    fun like(objectIdCode: String, objectType: String) {
        if (!LoginManager.getInstance().isLogined)
        {
            Router.goLogin()
            // Returning here means a logged-out user gets no request and no event.
            return
        }
        val req = LikeRequest()
        req.objectIdCode = objectIdCode
        req.objectType = objectType
        RemoteRepository.getInstance().like(req, object :
            RemoteRepository.RequestListener<BaseResponse> {
            // Failures with any other code are ignored, so callers get neither an event nor an
            // error.
            override fun onFailure(code: Int, msg: String) {
                // server reports that a login is required
                if(code==1000002)
                {
                    Router.goLogin()
                }
            }

            override fun onSuccess(data: BaseResponse) {
                // Subscribers receive the same object type and id code that were sent, with true
                // marking a like.
                val event = LikeEvent(objectType, objectIdCode, true)
                EventBus.getDefault().post(event)
            }

        })
    }

    fun likeCancel(objectIdCode: String, objectType: String) {
        if (!LoginManager.getInstance().isLogined)
        {
            Router.goLogin()
            return
        }
        val req = LikeRequest()
        req.objectIdCode = objectIdCode
        req.objectType = objectType
        RemoteRepository.getInstance().likeCancel(req, object :
            RemoteRepository.RequestListener<BaseResponse> {
            override fun onFailure(code: Int, msg: String) {
                // server reports that a login is required
                if(code==1000002)
                {
                    Router.goLogin()
                }
            }

            override fun onSuccess(data: BaseResponse) {
                val event = LikeEvent(objectType, objectIdCode, false)
                EventBus.getDefault().post(event)
            }

        })
    }
}
