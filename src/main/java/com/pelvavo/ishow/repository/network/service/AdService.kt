/*
 * Declares two Retrofit POST calls: one fetches the splash ad with an empty body, and the other
 * reports an ad statistic and reads back only a BaseResponse. Each returns a Call that does
 * nothing until it is executed or enqueued.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.AdStatRequest
import com.pelvavo.ishow.repository.network.request.EmptyRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.ad.SplashAdResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 广告相关
 */
interface AdService {

    @POST("advertise/get_boot_screen_ad")
    fun splashAd(@Body req: EmptyRequest):Call<SplashAdResponse>

    @POST("statistic/stat_ad")
    fun stat(@Body req: AdStatRequest):Call<BaseResponse>
}
