/*
 * Public-field body of a login by phone and code; TCUtils holds the matching format checks.
 */
package com.pelvavo.ishow.repository.network.request.login;

/**
 * 手机号 + 验证码登录
 */
public class LoginRequest {
    public String mobile;
    public String verifyCode;
}
