/*
 * Drives phone and WeChat login through a presenter that calls RemoteRepository and reports each
 * outcome to a LoginView held only weakly. Phone login requests a verify code, then logs in with
 * it. WeChat login exchanges an authorization code for openid and unionid and logs in with them.
 * If that account has no bound mobile, the view is asked to bind a phone, and wxBindPhone reuses
 * the stored ids. Successful logins pass through onLoginSuccess, which copies the session fields
 * into LoginManager. First-time accounts are sent to complete their profile, whose values collect
 * in the lazily created basic bean that updateBasicInfo sends.
 */
package com.pelvavo.ishow.ui.login

import android.text.TextUtils
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.manager.EaseUiManager
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.manager.RetrofitHelper
import com.pelvavo.ishow.repository.network.request.login.LoginRequest
import com.pelvavo.ishow.repository.network.request.login.LoginWxRequest
import com.pelvavo.ishow.repository.network.request.login.VerifyCodeRequest
import com.pelvavo.ishow.repository.network.request.login.WxBindMobileRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.UserBasicResponse
import com.pelvavo.ishow.repository.network.response.login.LoginResponse
import com.pelvavo.ishow.repository.network.response.login.VerifyCodeResponse
import com.pelvavo.ishow.repository.network.response.login.WxAccessTokeResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.main.message.MessageUtil
import com.pelvavo.ishow.ui.user.UserManager
import com.pelvavo.ishow.util.ToastHelper
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class LoginContract {
    /**
     * Because the view is held by a WeakReference, pending request callbacks do not keep it alive.
     * Every callback checks that the view is still reachable before calling it.
     */
    class LoginPresenter(view: LoginView) : BasePresenter<LoginView> {
        override var viewRef: WeakReference<LoginView>? = null
        /**
         * Defaults to true. loginViaWx overwrites it with the server's value, and loginViaPhone
         * resets it to true.
         */
        var isHasMobileBound: Boolean = true
        /**
         * Set only when fetchWxInfo succeeds and read by wxBindPhone. Before that, the bind
         * request carries null ids.
         */
        private var wxOpenId: String? = null
        private var wxUnionId: String? = null

        /**
         * Created on the first fetchWxInfo call and reused for later calls.
         */
        private var retrofitHelper: RetrofitHelper? = null
        private var _basicBean: UserBasicResponse.UserBasicBean? = null

        /**
         * Returns the same instance on every call, with sex first defaulted to
         * Constants.GENDER_FEMALE. Edits made through it accumulate until updateBasicInfo sends
         * it.
         */
        fun getBasicBean(): UserBasicResponse.UserBasicBean {
                if (_basicBean == null) {
                    _basicBean = UserBasicResponse.UserBasicBean()
                    _basicBean!!.sex = Constants.GENDER_FEMALE
                }
                return _basicBean!!
            }

        init {
            // Links the view back to this presenter, so the view can call it without a separate
            // setter.
            view.presenter = this
            viewRef = WeakReference(view)
        }

        override fun onAttach(v: LoginView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        /**
         * Cancels pending verify-code and login requests through RemoteRepository.
         */
        fun stop() {
            RemoteRepository.getInstance().stopGetVerifyCode()
            RemoteRepository.getInstance().stopLogin()

        }

        /**
         * Both openid and unionid are required. If either is empty, the flow stops with the same
         * error string used for a failed request, and nothing is stored.
         */
        fun fetchWxInfo(code: String) {
            if (retrofitHelper == null) {
                retrofitHelper = RetrofitHelper(Constants.backend("/wx/", "https://api.weixin.qq.com/"))
            }
            val helper = retrofitHelper
            helper!!.accessToken(code, object : RetrofitHelper.RequestListener<WxAccessTokeResponse> {
                override fun onSuccess(data: WxAccessTokeResponse) {
                    if (TextUtils.isEmpty(data.openid) || TextUtils.isEmpty(data.unionid)) {
                        if (viewRef != null && viewRef?.get() != null) {
                            viewRef?.get()?.onLoginError("授权失败")
                        }
                        return
                    }
                    wxOpenId = data.openid
                    wxUnionId = data.unionid
                    // Also copied into LoginManager, so the openid is available outside this
                    // presenter.
                    LoginManager.getInstance().wxOpenId = wxOpenId
                    loginViaWx(data.openid, data.unionid)
                }

                override fun onFailure(code: Int, msg: String) {
                    if (viewRef != null && viewRef?.get() != null) {
                        viewRef?.get()?.onLoginError("授权失败")
                    }
                }
            })
        }

        private fun loginViaWx(openId: String?, unionId: String?) {

            val request = LoginWxRequest()
            request.openId = openId
            request.unionId = unionId
            RemoteRepository.getInstance().loginWx(request, object : RemoteRepository.RequestListener<LoginResponse> {
                override fun onSuccess(data: LoginResponse) {
                    // The server's hasMobileBound flag picks the branch. If it is true, the
                    // session is stored and the view quits. If it is false, no session is stored
                    // yet, and the view is asked to bind a phone.
                    isHasMobileBound = data.data!!.hasMobileBound
                    if (isHasMobileBound) {
                        onLoginSuccess(data)
                        if (viewRef != null && viewRef?.get() != null) {
                            viewRef?.get()?.onLoginSuccessAndQuit()
                        }
                    } else {
                        if (viewRef != null && viewRef?.get() != null) {
                            viewRef?.get()?.onLoginBy3rdNeedBindPhone()
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    if (viewRef != null && viewRef?.get() != null) {
                        viewRef?.get()?.onLoginError("登录失败$msg")
                    }
                }
            })
        }

        /**
         * Uses the bind-specific endpoint. Both outcomes are only toasted, and the view is not
         * notified.
         */
        fun requestBindPhoneVerifyCode(phone: String) {
            val request = VerifyCodeRequest()
            request.mobile = phone
            RemoteRepository.getInstance().getBindMobileVerifyCode(request, object : RemoteRepository.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    ToastHelper.toast("验证码已发送")
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastHelper.toast("验证码获取失败")
                }
            })
        }

        /**
         * Sends the stored WeChat ids with the phone and code. If isFirstLogin is true, the view
         * gets onNeedCompleteProfile before the session is stored. Otherwise, or when data is
         * null, the session is stored and the view quits.
         */
        fun wxBindPhone(phone: String, verifyCode: String) {
            val request = WxBindMobileRequest()
            request.mobile = phone
            request.verifyCode = verifyCode
            request.openId = wxOpenId
            request.unionId = wxUnionId
            RemoteRepository.getInstance().wxBindMobile(request, object : RemoteRepository.RequestListener<LoginResponse> {
                override fun onSuccess(data: LoginResponse) {

                    if (data.data != null && data.data!!.isFirstLogin) {
                        if (viewRef != null && viewRef?.get() != null) {
                            viewRef?.get()?.onNeedCompleteProfile(data)
                        }
                    }
                    onLoginSuccess(data)
                    // This returns early, so the non-first-login path skips the event, the EaseUi
                    // login and push registration below.
                    if (data.data == null || !data.data!!.isFirstLogin) {
                        viewRef?.get()?.onLoginSuccessAndQuit()
                        return
                    }
                    // Only first-time accounts reach this point. They post LoginEvent, log in to
                    // EaseUi and register the push agent here, while the view stays open to
                    // complete the profile.
                    EventBus.getDefault().post(LoginEvent())
                    EaseUiManager.getInstance().login()

                    MessageUtil.registerPushAgent()
                }

                override fun onFailure(code: Int, msg: String) {
                    if (viewRef != null && viewRef?.get() != null) {
                        viewRef?.get()?.onLoginError("绑定手机失败 $msg")
                    }
                }
            })
        }

        /**
         * Unlike requestBindPhoneVerifyCode, this uses the plain verify-code endpoint and appends
         * the server message to the failure toast.
         */
        fun requestVerifyCode(phone: String) {
            val request = VerifyCodeRequest()
            request.mobile = phone
            RemoteRepository.getInstance().getVerifyCode(request, object : RemoteRepository.RequestListener<VerifyCodeResponse> {
                override fun onSuccess(data: VerifyCodeResponse) {
                    ToastHelper.toast("验证码已发送")
                }

                override fun onFailure(code: Int, msg: String) {
                    ToastHelper.toast("验证码获取失败 $msg")
                }
            })
        }

        fun loginViaPhone(phone: String, verifyCode: String) {
            val request = LoginRequest()
            request.mobile = phone
            request.verifyCode = verifyCode
            // A login by mobile is treated as already bound, which clears any false value left by
            // an earlier WeChat attempt.
            isHasMobileBound = true
            RemoteRepository.getInstance().login(request, object : RemoteRepository.RequestListener<LoginResponse> {
                override fun onSuccess(data: LoginResponse) {
                    // The session is stored before the view is told. isFirstLogin then chooses
                    // between completing the profile and quitting.
                    onLoginSuccess(data)
                    if (data.data!!.isFirstLogin) {
                        if (viewRef != null && viewRef?.get() != null) {
                            viewRef?.get()?.onNeedCompleteProfile(data)
                        }
                    } else {
                        if (viewRef != null && viewRef?.get() != null) {
                            viewRef?.get()?.onLoginSuccessAndQuit()
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    if (viewRef != null && viewRef?.get() != null) {
                        viewRef?.get()?.onLoginError(msg)
                    }
                }
            })
        }


        /**
         * Copies userIdCode, imUserId, nickname, ticket and avatar into LoginManager. It starts a
         * user fetch only when UserManager has no cached basic bean. userIdCode and imUserId must
         * be non-null here.
         */
        private fun onLoginSuccess(responseBean: LoginResponse) {
            val data = responseBean.data
            if (data != null) {
                LoginManager.getInstance().userIdCode = data.userIdCode!!
                if (UserManager.getInstance().basicBean == null) {
                    UserManager.getInstance().fetch(data.userIdCode!!)
                }
                LoginManager.getInstance().imUserId = data.imUserId!!
                LoginManager.getInstance().userNickname = data.nickname
                LoginManager.getInstance().ticket = data.ticket
                LoginManager.getInstance().avatar = data.avatar
            }
            // Runs even when the response carries no data.
            EaseUiManager.getInstance().register()
        }

        /**
         * Sends the accumulated bean from getBasicBean. On failure it reuses onLoginError with the
         * server message.
         */
        fun updateBasicInfo() {
            RemoteRepository.getInstance().userBasicUpdate(getBasicBean(), object : RemoteRepository.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    if (viewRef != null && viewRef?.get() != null) {
                        viewRef?.get()?.onUpdateSuccess()
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    if (viewRef != null && viewRef?.get() != null) {
                        viewRef?.get()?.onLoginError(msg)
                    }

                }
            })
        }
    }

    /**
     * Callbacks the presenter invokes. Each runs only while the weak reference still yields the
     * view.
     */
    interface LoginView : BaseView<LoginPresenter> {
        fun onLoginSuccessAndQuit()

        fun onLoginError(message: String)

        fun onLoginBy3rdNeedBindPhone()

        //需要完善用户信息
        fun onNeedCompleteProfile(response: LoginResponse)

        fun onUpdateSuccess()
    }
}
