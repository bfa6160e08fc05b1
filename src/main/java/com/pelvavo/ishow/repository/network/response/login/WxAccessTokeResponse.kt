package com.pelvavo.ishow.repository.network.response.login

/**
 * WeChat sns/oauth2/access_token reply, in WeChat's own field names.
 */
class WxAccessTokeResponse {
    var access_token: String? = null
    var expires_in: Long = 0
    var refresh_token: String? = null
    var openid: String? = null
    var scope: String? = null
    var unionid: String? = null
}
