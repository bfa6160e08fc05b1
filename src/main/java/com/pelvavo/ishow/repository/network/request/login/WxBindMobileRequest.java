/*
 * Carries the WeChat ids alongside the phone and code in one request.
 */
package com.pelvavo.ishow.repository.network.request.login;

/**
 * 微信登录后绑定手机号
 */
public class WxBindMobileRequest {
    public String mobile;
    public String verifyCode;
    public String openId;
    public String unionId;
}
