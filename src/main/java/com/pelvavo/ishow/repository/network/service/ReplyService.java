/*
 * Retrofit interface for comment replies under social_interact. reply posts a ReplyRequest naming
 * the comment, the target user and the text, and replyList fetches one page of replies for a
 * comment.
 */
package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.ReplyListRequest;
import com.pelvavo.ishow.repository.network.request.ReplyRequest;
import com.pelvavo.ishow.repository.network.response.ReplyListResponse;
import com.pelvavo.ishow.repository.network.response.ReplyResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReplyService {
    /**
     * 回复评论
     */
    @POST("social_interact/reply_comment")
    Call<ReplyResponse> reply(@Body ReplyRequest request);

    /**
     * 回复列表
     */
    @POST("social_interact/get_comment_reply_list")
    Call<ReplyListResponse> replyList(@Body ReplyListRequest request);
}
