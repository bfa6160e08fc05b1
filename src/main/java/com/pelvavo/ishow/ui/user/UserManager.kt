/*
 * Keeps one process-wide copy of a user's basic profile, fetched on request. fetch stores the
 * response and copies its imFlag into LoginManager. A failed or empty response leaves the previous
 * profile in place.
 */
package com.pelvavo.ishow.ui.user

import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.UserBasicResponse

class UserManager {

    companion object {

        /**
         * Created on the first getInstance call and reused afterwards.
         */
        private var instance: UserManager? = null

        fun getInstance() : UserManager {
            if (instance == null) {
                instance = UserManager()
            }
            return instance!!
        }
    }

    var basicBean: UserBasicResponse.UserBasicBean? = null
    private set

    fun fetch(userIdCode: String) {
        val request = BaseUserRequest(userIdCode)
        RemoteRepository.getInstance().userBasic(request, object : RemoteRepository.RequestListener<UserBasicResponse> {
            override fun onSuccess(data: UserBasicResponse) {

                // Null data keeps the earlier basicBean, and a null imFlag is stored as 0.
                data?.data?.let {
                    basicBean = it
                    LoginManager.getInstance().imFlag = it.imFlag?:0
                }
            }

            // Failures are ignored, so callers see no change and no error.
            override fun onFailure(code: Int, msg: String) {

            }

        })
    }

}
