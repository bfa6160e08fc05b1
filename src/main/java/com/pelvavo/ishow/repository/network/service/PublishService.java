/*
 * Retrofit interface that posts a PublishRequest to the video upload path and returns a
 * PublishResponse.
 */
package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.PublishRequest;
import com.pelvavo.ishow.repository.network.response.PublishResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PublishService {
    @POST("video/upload_video")
    Call<PublishResponse> publish(@Body PublishRequest publishRequest);
}
