/*
 * Shared body for the collect, share and upload-signature calls, pairing an object id with its
 * type.
 */
package com.pelvavo.ishow.repository.network.request;

/**
 *  收藏，分享等接口的通用请求
 */
public class BaseObjectRequest {
    public String objectIdCode;
    public String objectType;

    public BaseObjectRequest() {
    }

    public BaseObjectRequest(String objectIdCode, String objectType) {
        this.objectIdCode = objectIdCode;
        this.objectType = objectType;
    }
}
