/*
 * Stand-in for the WeChat OpenSDK's BaseReq (the served SDK only hands requests to the WeChat app,
 * which is not here; see WXAPIFactory).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    /** 1 sign-in (SendAuth), 2 share (SendMessageToWX) */
    public abstract int getType();
}
