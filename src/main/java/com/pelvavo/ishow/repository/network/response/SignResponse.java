/*
 * Upload signature, read directly as data.signature; data starts as null.
 */
package com.pelvavo.ishow.repository.network.response;

/**
 * 视频上传签名
 */
public class SignResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean {
        public String signature;
    }
}
