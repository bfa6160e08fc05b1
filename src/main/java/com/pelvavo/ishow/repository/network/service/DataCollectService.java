/*
 * Retrofit interface for reporting events by POST. Video play durations go to a data_collect path,
 * while share records go to a social_interact path using the shared object-id body.
 */
package com.pelvavo.ishow.repository.network.service;

import com.pelvavo.ishow.repository.network.request.BaseObjectRequest;
import com.pelvavo.ishow.repository.network.request.ReportVideoPlayRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DataCollectService {

    /**
     * 视频播放时间上报
     */
    @POST("data_collect/add_video_play")
    Call<BaseResponse> addVideoPlayDuration(@Body ReportVideoPlayRequest request);

    /**
     * 添加分享
     */
    @POST("social_interact/add_share")
    Call<BaseResponse> addShare(@Body BaseObjectRequest request);

}
