/*
 * Retrofit interface for the OAuth2 token endpoints; both calls are GETs whose parameters go out
 * as query-string entries built from a map.
 */
package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.response.login.WxAccessTokeResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface WxService {

    /**
     * Ends with a slash, which Retrofit requires of a base URL so that the relative paths resolve
     * under it.
     */
    String WX_BASE_URL = "https://api.weixin.qq.com/";

    @GET("sns/oauth2/access_token")
    Call<WxAccessTokeResponse> accessToken(@QueryMap Map<String, String> params);

    @GET("sns/oauth2/refresh_token")
    Call<WxAccessTokeResponse> refreshToken(@QueryMap Map<String, String> params);

}
