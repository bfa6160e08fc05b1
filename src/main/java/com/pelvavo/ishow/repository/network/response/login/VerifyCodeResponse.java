/*
 * Result of a verification-code request, extending BaseResponse with string timestamp and data
 * fields.
 */
package com.pelvavo.ishow.repository.network.response.login;

import com.pelvavo.ishow.repository.network.response.BaseResponse;

public class VerifyCodeResponse extends BaseResponse {
    public String timestamp;
    public String data;
}
