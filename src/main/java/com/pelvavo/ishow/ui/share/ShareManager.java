/*
 * Sends share requests to WeChat and QQ through the Tencent SDKs from a single lazily created
 * instance. getWxApi and getTencent each build their SDK object on first use with the application
 * context, then reuse it. shareWx and shareWxCircle differ only in the target scene, and both go
 * through shareWxInternal, which packs a webpage link, text and a thumbnail into one request.
 * shareQQ and shareQzone fill a Bundle of share parameters and pass it to the Tencent object along
 * with the caller's activity and listener.
 */
package com.pelvavo.ishow.ui.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvavo.ishow.R;
import com.pelvavo.ishow.ShowApplication;
import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.util.ImageHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享的管理类
 */
public class ShareManager {
    /**
     * 微信分享的appid
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";


    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static ShareManager INSTANCE = null;
    public static ShareManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ShareManager();
        }
        return INSTANCE;
    }

    //*********Wx*************
    private IWXAPI wxApi;
    /**
     * Created by getTencent on first use, so other code should read it through that method.
     */
    private Tencent tencent;

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            // The app id is registered right after the API object is created, so every request
            // later sent through getWxApi goes out from a registered client.
            wxApi = WXAPIFactory.createWXAPI(ShowApplication.getApplication(), WX_APP_ID, false);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }


    public String getWxAppId() {
        return WX_APP_ID;
    }

    public static String getWxAppSecret() {
        return WX_APP_SECRET;
    }


    private ShareManager() {
    }


    public void shareWx(String url, String title, String desc, Bitmap bitmap) {
        // WXSceneSession sends the link to a chat, while shareWxCircle uses the timeline scene
        // instead.
        shareWxInternal(url, SendMessageToWX.Req.WXSceneSession, "webpage", title, desc, bitmap);
    }

    public void shareWxCircle(String url, String title, String desc, Bitmap bitmap) {
        shareWxInternal(url, SendMessageToWX.Req.WXSceneTimeline, "webpage", title, desc, bitmap);
    }

    /**
     * type is the WeChat scene constant, and transaction is the prefix for the request's
     * transaction id.
     */
    private void shareWxInternal(String url, int type,  String transaction, String title, String desc, Bitmap bitmap) {
        WXWebpageObject wxWebPage = new WXWebpageObject();
        wxWebPage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(wxWebPage);
        message.title = title;
        message.description = desc;
        // With no bitmap given, the app logo from resources is used as the thumbnail.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(ShowApplication.getApplication().getResources(), R.mipmap.logo);
        }
        // Scales to exactly 150 by 150 pixels with filtering, whatever the source aspect ratio, so
        // a 300 by 150 image is squashed into a square.
        bitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        message.thumbData = ImageHelper.INSTANCE.bitmap2Bytes(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(transaction);
        req.message = message;
        req.scene = type;
        // Attaches the WeChat open id held by the login manager.
        req.openId = LoginManager.Companion.getInstance().getWxOpenId();
        getWxApi().sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the prefix, so "webpage" at time 12345 gives
        // "webpage12345", and a null prefix yields just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //******************QQ***************

    public Tencent getTencent() {
        if (tencent == null){
            tencent = Tencent.createInstance(QQ_APP_ID, ShowApplication.getApplication());
        }
        return tencent;
    }

    public void shareQQ(Activity activity, String jumpUrl, String title, String desc, IUiListener uiListener, String imgUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);

        // An empty or null title falls back to the fixed text 分享.
        params.putString("title", TextUtils.isEmpty(title)?"分享":title);
        params.putString("summary", desc);
        params.putString("targetUrl", jumpUrl);
        // The image list is added only when imgUrl is non-empty, and it then holds that single
        // URL.
        if (!TextUtils.isEmpty(imgUrl)) {
            ArrayList<String> list = new ArrayList<>(1);
            list.add(imgUrl);
            params.putStringArrayList("imageUrl", list);
        }
        getTencent().shareToQQ(activity, params, uiListener);
    }

    public void shareQzone(Activity activity, String jumpUrl, String title, String desc, IUiListener uiListener, String imgUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);

        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", jumpUrl);
        // Unlike shareQQ, the title has no fallback, and the image list is always added, even when
        // imgUrl is null or empty.
        ArrayList<String> list = new ArrayList<>(1);
        list.add(imgUrl);
        params.putStringArrayList("imageUrl", list);
        getTencent().shareToQzone(activity, params, uiListener);
    }
}
