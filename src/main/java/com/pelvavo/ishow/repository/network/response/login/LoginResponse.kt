/*
 * Carries the logged-in user's ids, ticket and profile, along with flags for mobile binding and
 * first login.
 */
package com.pelvavo.ishow.repository.network.response.login

import com.pelvavo.ishow.repository.network.response.BaseResponse
import java.util.ArrayList

/**
 * 登录（手机、微信、微信绑定手机）的结果
 */
class LoginResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        var userIdCode: String? = null
        var imUserId: String? = null
        var ticket: String? = null
        var nickname: String? = null
        var avatar: String? = null
        var sex: String? = null
        var year: String? = null
        var month: String? = null
        var day: String? = null
        /**
         * Both flags are primitive and read false when never set.
         */
        var hasMobileBound: Boolean = false
        var isFirstLogin: Boolean = false
        // 新用户引导图，非空时先展示引导
        var registerGuideImageUrlList: ArrayList<String>? = null
    }
}
