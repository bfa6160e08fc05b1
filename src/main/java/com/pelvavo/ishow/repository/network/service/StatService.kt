package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.stat.StatVideoRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 数据统计
 */
interface StatService {

    /**
     * 视频统计
     */
    @POST("stat_video")
    fun statVideo(
            @Body req: StatVideoRequest
    ): Call<BaseResponse>
}
