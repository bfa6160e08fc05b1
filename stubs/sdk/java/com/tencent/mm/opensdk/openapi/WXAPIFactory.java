/*
 * Stand-in for the WeChat OpenSDK's WXAPIFactory and the sign-in/share service behind it. The
 * served SDK (com.tencent.mm.opensdk:wechat-sdk-android) runs here, but it only hands each request
 * to the WeChat app, which is not installed, and accepts answers only from it. This stand-in
 * answers as that app would: sendReq starts the calling app's <package>.wxapi.WXEntryActivity with
 * the answer (a sign-in gets ERR_OK and a fresh one-time authorization code, "<account>.<nonce>",
 * for the device's one WeChat account, made on first use and kept; a share gets ERR_OK), and
 * handleIntent hands that answer to the activity's handler.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_CODE = "wxapi_resp_code";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";
    private static final String EXTRA_OPEN_ID = "wxapi_resp_open_id";
    private static final String EXTRA_STATE = "wxapi_resp_state";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_TRANSACTION, req.transaction)
                        .putExtra(EXTRA_OPEN_ID, req.openId);
                if (req instanceof SendAuth.Req) {
                    SharedPreferences device = app.getSharedPreferences("wechat_account", Context.MODE_PRIVATE);
                    if (!device.contains("account")) device.edit().putString("account", newId()).apply();
                    answer.putExtra(EXTRA_CODE, device.getString("account", null) + "." + newId())
                            .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                }
                app.startActivity(answer);
                return true;
            }

            private String newId() {
                return UUID.randomUUID().toString().replace("-", "");
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    auth.state = intent.getStringExtra(EXTRA_STATE);
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
