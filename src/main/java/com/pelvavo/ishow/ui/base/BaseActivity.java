/*
 * Base activity that reports app start to the Umeng push agent on create and pairs Umeng analytics
 * resume and pause calls with the lifecycle. It also handles a scan result returned for
 * Constants.REQ_CODE_CAPTURE. The "result" extra is routed to a web page or, for the ishow scheme,
 * to a user page or a new web window.
 */
package com.pelvavo.ishow.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvavo.ishow.baselibrary.Constants;
import com.pelvavo.ishow.util.Router;
import com.pelvavo.ishow.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the capture request code is handled here; any other result is left to subclasses.
        if (requestCode == Constants.REQ_CODE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                handleCapture(data.getStringExtra("result"));
            } else {
                ToastHelper.toast("扫描结果错误");
            }
        }
    }

    private void handleCapture(String resultString) {
        if (TextUtils.isEmpty(resultString)) {
            ToastHelper.toast("扫描结果为空");
            return;
        }
        Uri uri = Uri.parse(resultString);
        String scheme = uri.getScheme();
        // A string with no scheme, or with http or https, is handed unchanged to the web router.
        if (TextUtils.isEmpty(scheme) || scheme.equals("http") || scheme.equals("https")) {
            Router.INSTANCE.goWeb(this, resultString);
            return;
        }
        if (scheme.trim().toLowerCase().equals("ishow") && uri.getHost() != null) {
            switch (uri.getHost().toLowerCase()) {
                case "openusercenter":
                    String userIdCode = uri.getQueryParameter("userIdCode");
                    Router.INSTANCE.goUser(this, userIdCode);
                    break;
                case "opennewwindow":
                    Router.INSTANCE.goWeb(this, resultString);
                    break;
            }
        }
    }
}
