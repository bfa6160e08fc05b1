package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.EmptyRequest
import com.pelvavo.ishow.repository.network.request.VideoListRequest
import com.pelvavo.ishow.repository.network.request.VideoRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.VideoDetailResponse
import com.pelvavo.ishow.repository.network.response.VideoListResponse
import com.pelvavo.ishow.repository.network.response.videos.RecommendTabResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 视频相关
 */
interface VideoService {

    /**
     * 获取推荐Tab列表
     */
    @POST("index/get_recommend_tab_list")
    fun getRecommendTabs(
            @Body request: EmptyRequest
    ): Call<RecommendTabResponse>

    /**
     * 获取推荐视频列表
     */
    @POST("index/get_recommend_video_list")
    fun getVideoUgcList(
            @Body request: VideoListRequest
    ): Call<VideoListResponse>

    /**
     * 获取视频详情
     */
    @POST("video/get_video_detail_info")
    fun getVideoDetail(
            @Body request: VideoRequest
    ): Call<VideoDetailResponse>

    /**
     * 删除作品
     */
    @POST("video/delete_video")
    fun deleteVideo(
            @Body request: VideoRequest
    ): Call<BaseResponse>

    /**
     * 不感兴趣
     */
    @POST("video/not_interest")
    fun noInterest(
            @Body request: VideoRequest
    ): Call<BaseResponse>
}
