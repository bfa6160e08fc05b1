/*
 * Verify-code response: the BaseResponse fields plus a timestamp and a string data payload.
 */
package com.pelvavo.ishow.repository.network.response;

public class VerifyCodeResponse extends BaseResponse {
    public String timestamp;
    public String data;
}
