/*
 * Retrofit interface that posts a DynamicRequest to fetch one page of a given user's feed list.
 */
package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.DynamicRequest;
import com.pelvavo.ishow.repository.network.response.DynamicResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DynamicService {
    @POST("user_space/get_user_feed_list")
    Call<DynamicResponse> feedsFollowed(@Body DynamicRequest request);
}
