/*
 * Retrofit interface with two POST calls under social_interact. One submits a CommentRequest as
 * the JSON body and the other fetches a comment list; each returns a Call that the caller must
 * execute or enqueue.
 */
package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.CommentListRequest;
import com.pelvavo.ishow.repository.network.request.CommentRequest;
import com.pelvavo.ishow.repository.network.response.CommentListResponse;
import com.pelvavo.ishow.repository.network.response.CommentResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CommentService {
    /**
     * 评论
     */
    @POST("social_interact/submit_comment")
    Call<CommentResponse> comment(@Body CommentRequest request);

    /**
     * 评论列表信息
     */
    @POST("social_interact/get_comment_list")
    Call<CommentListResponse> getCommentList(@Body CommentListRequest request);
}
