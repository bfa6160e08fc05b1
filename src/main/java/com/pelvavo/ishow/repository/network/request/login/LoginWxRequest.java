package com.pelvavo.ishow.repository.network.request.login;

/**
 * 微信登录：openId/unionId 取自微信 access_token 接口
 */
public class LoginWxRequest {
    public String openId;
    public String unionId;
}
