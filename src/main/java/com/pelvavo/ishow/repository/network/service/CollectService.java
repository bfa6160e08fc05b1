package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.BaseObjectRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * @Description     :收藏相关接口
 */

public interface CollectService {
    /**
     * 收藏
     */
    @POST("social_interact/collect")
    Call<BaseResponse> collect(@Body() BaseObjectRequest request);

    /**
     * 取消收藏
     */
    @POST("social_interact/cancel_collect")
    Call<BaseResponse> collectCancel(@Body()BaseObjectRequest request);
}
