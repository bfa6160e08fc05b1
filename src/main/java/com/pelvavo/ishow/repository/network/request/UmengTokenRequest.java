/*
 * Wraps a push token string in a body whose JSON key is pushToken.
 */
package com.pelvavo.ishow.repository.network.request;

public class UmengTokenRequest {
    public String pushToken;

    public UmengTokenRequest(String token) {
        pushToken = token;
    }
}
