/*
 * Declares Retrofit POST calls for feeds of followed users and for active users; each returns a
 * Call that does nothing until it is executed or enqueued.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.ActiveUserRequest
import com.pelvavo.ishow.repository.network.request.BasePageRequest
import com.pelvavo.ishow.repository.network.request.FeedsOfFollowedRequest
import com.pelvavo.ishow.repository.network.response.ActiveUserResponse
import com.pelvavo.ishow.repository.network.response.FeedsOfFollowedResponse
import com.pelvavo.ishow.repository.network.response.feeds.FeedsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description Feeds流相关
 */
interface FeedsService {

    /**
     * feeds and feedsFollowed post to the same path and differ only in the request body type and
     * in the response class that the reply is parsed into.
     */
    @POST("feed/get_follow_user_feed_list")
    fun feeds(@Body request: BasePageRequest): Call<FeedsResponse>

    @POST("feed/get_follow_user_feed_list")
    fun feedsFollowed(@Body request: FeedsOfFollowedRequest): Call<FeedsOfFollowedResponse>

    @POST("feed/get_active_user_info_list")
    fun getActiveUser(@Body request: ActiveUserRequest): Call<ActiveUserResponse>
}
