/*
 * Retrofit interface that posts an ImMessageEvent directly as the JSON body to add the message on
 * the server.
 */
package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.baselibrary.ImMessageEvent;
import com.pelvavo.ishow.repository.network.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ImService {

    /**
     * 添加到服务器
     */
    @POST("im/add_im_message")
    Call<BaseResponse> addImMessage(@Body ImMessageEvent request);
}
