/*
 * Body holding the mobile field for a verification-code request.
 */
package com.pelvavo.ishow.repository.network.request.login;

public class VerifyCodeRequest {
    public String mobile;
}
