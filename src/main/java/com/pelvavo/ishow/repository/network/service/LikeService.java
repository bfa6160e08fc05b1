package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.LikeRequest;
import com.pelvavo.ishow.repository.network.response.LikeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 *
 * @Description     :点赞相关接口
 */

public interface LikeService {
    /**
     * 点赞
     */
    @POST("social_interact/like")
    Call<LikeResponse> like(@Body LikeRequest request);

    /**
     * 取消点赞
     */
    @POST("social_interact/cancel_like")
    Call<LikeResponse> cancelLike(@Body()LikeRequest request);
}
