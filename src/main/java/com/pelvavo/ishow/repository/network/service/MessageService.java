package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.MessagePrimaryRequest;
import com.pelvavo.ishow.repository.network.request.MessageTypesRequest;
import com.pelvavo.ishow.repository.network.response.MessageResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 *  @Description    :消息相关
 */

public interface MessageService {
    /**
     * 初始消息列表
     */
    @POST("message/get_primary_message_list")
    Call<MessageResponse> messagePrimary(@Body MessagePrimaryRequest request);

    /**
     * 具体消息的请求， 点赞，评论等
     */
    @POST("message/get_object_message_list")
    Call<MessageResponse> messageOfType(@Body MessageTypesRequest request);

}
