/*
 * Receives callbacks from the WeChat SDK. onCreate hands the launching intent to the shared
 * ShareManager's wxApi, which calls back onReq or onResp on this activity. onResp splits responses
 * by type. For a share result it shows a toast, and on success it reports the shared object
 * recorded in ShareHolder to the server. For a login result it posts the authorization code on
 * EventBus as a WxAuthEvent, or shows an error toast. The activity finishes itself once any
 * response is handled.
 */
package com.pelvavo.ishow.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.BaseObjectRequest
import com.pelvavo.ishow.ui.share.ShareHolder
import com.pelvavo.ishow.ui.share.ShareManager
import com.pelvavo.ishow.util.ToastHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_wx_entry)
        try {
            val intent: Intent? = intent
            val manager = ShareManager.getInstance()
            manager.wxApi.handleIntent(intent, this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onReq(baseReq: BaseReq) {
        // 微信向APP发起请求
    }

    override fun onResp(resp: BaseResp) {     // 微信向APP响应请求
        Log.d(TAG, "onResp: type=${resp.type}, errcode=${resp.errCode}")
        if (resp.type == 2) {   // 分享回调
            // Every error code other than ERR_OK produces the same failure text, so only success
            // takes a different path.
            val message = when (resp.errCode) {
                BaseResp.ErrCode.ERR_USER_CANCEL -> "分享失败"
                BaseResp.ErrCode.ERR_AUTH_DENIED -> "分享失败"
                BaseResp.ErrCode.ERR_UNSUPPORT -> "分享失败"
                BaseResp.ErrCode.ERR_OK -> {
                    val req = BaseObjectRequest()
                    req.objectIdCode = ShareHolder.getObjectIdCode()
                    req.objectType = ShareHolder.getObjectType()
                    // The report is sent with a null callback, so its outcome is not observed here
                    // and the success toast shows either way.
                    RemoteRepository.getInstance().reportShare(req, null)
                    "分享成功"
                }
                else -> "分享失败"
            }
            toast(message)
        } else if (resp.type == 1) {    // 微信登录回调
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_UNSUPPORT -> toast("不支持登录")
                BaseResp.ErrCode.ERR_AUTH_DENIED -> toast("授权失败")
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    // 用户取消，不提示
                }
                BaseResp.ErrCode.ERR_OK -> {    // 0 登录成功
                    // The cast relies on login responses being SendAuth.Resp instances, and
                    // subscribers to WxAuthEvent receive the resulting code.
                    val authResp = resp as SendAuth.Resp
                    val code = authResp.code
                    EventBus.getDefault().post(WxAuthEvent(code))
                }
                else -> toast("登录失败")
            }

        }
        // Finishing after every response type, including ones not matched above, closes this entry
        // screen.
        finish()
    }

    private fun toast(msg: String) {
        ToastHelper.toast(msg)
    }

    companion object {
        private var TAG = "WXEntryActivity"
    }
}
