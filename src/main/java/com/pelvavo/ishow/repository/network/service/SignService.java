/*
 * Retrofit interface that posts a BaseObjectRequest to get a video upload signature back as a
 * SignResponse.
 */
package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.BaseObjectRequest;
import com.pelvavo.ishow.repository.network.response.SignResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SignService {
    /**
     * 获取上传签名
     */
    @POST("video/get_vod_sign")
    Call<SignResponse> sign(@Body BaseObjectRequest request);
}
