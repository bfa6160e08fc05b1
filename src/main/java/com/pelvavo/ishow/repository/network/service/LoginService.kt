package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.EmptyRequest
import com.pelvavo.ishow.repository.network.request.UmengTokenRequest
import com.pelvavo.ishow.repository.network.request.login.LoginRequest
import com.pelvavo.ishow.repository.network.request.login.LoginWxRequest
import com.pelvavo.ishow.repository.network.request.login.VerifyCodeRequest
import com.pelvavo.ishow.repository.network.request.login.WxBindMobileRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.UserCenterPrefResp
import com.pelvavo.ishow.repository.network.response.login.LoginResponse
import com.pelvavo.ishow.repository.network.response.login.VerifyCodeResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 登录相关
 */
interface LoginService {

    /**
     * 登录
     */
    @POST("user_center/login")
    fun login(
            @Body request: LoginRequest
    ): Call<LoginResponse>

    /**
     * 微信登录
     */
    @POST("user_center/weixin_login")
    fun loginWx(
            @Body request: LoginWxRequest
    ): Call<LoginResponse>

    /**
     * 微信绑定手机号
     */
    @POST("user_center/weixin_bind_mobile")
    fun wxBindMobile(
            @Body request: WxBindMobileRequest
    ): Call<LoginResponse>

    /**
     * 获取绑定手机验证码
     */
    @POST("user_center/get_bind_mobile_verify_code")
    fun getBindMobileVerifyCode(
            @Body request: VerifyCodeRequest
    ): Call<BaseResponse>

    /**
     * 获取登录验证码
     */
    @POST("user_center/get_login_verify_code")
    fun verifyCode(
            @Body request: VerifyCodeRequest
    ): Call<VerifyCodeResponse>

    /**
     * 更新友盟推送token
     **/
    @POST("user_center/update_push_token")
    fun updateUmengToken(@Body request: UmengTokenRequest): Call<BaseResponse>

    /**
     * 获取用户偏好设置
     */
    @POST("user_center/get_user_preferences")
    fun getUserPref(@Body request: EmptyRequest): Call<UserCenterPrefResp>

}
