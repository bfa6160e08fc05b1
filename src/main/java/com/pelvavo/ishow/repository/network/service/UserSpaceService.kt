/*
 * Declares Retrofit POST calls for a user's space. Reads cover the profile, the name card, and
 * lists of works, music, news, follows, fans, signed actors and recent crews; actions cover
 * blocking and following. Most reads take a BaseUserRequest. The two updates post the bean types
 * nested in the matching read responses, so a fetched bean can be edited and sent back.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.request.FollowRequest
import com.pelvavo.ishow.repository.network.request.WorkVideoRequest
import com.pelvavo.ishow.repository.network.response.ArtistsResponse
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.UserBasicResponse
import com.pelvavo.ishow.repository.network.response.UserCardResponse
import com.pelvavo.ishow.repository.network.response.UserFansResponse
import com.pelvavo.ishow.repository.network.response.UserFollowResponse
import com.pelvavo.ishow.repository.network.response.UserMusicResponse
import com.pelvavo.ishow.repository.network.response.UserNewsResponse
import com.pelvavo.ishow.repository.network.response.UserVideosResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewRecentResp
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 空间相关
 */
interface UserSpaceService {

    @POST("user_space/get_sign_actor_list")
    fun getSignActorList(@Body request: BaseUserRequest): Call<ArtistsResponse>

    @POST("user_space/get_user_recent_join_film_crew_list")
    fun crewRecent(@Body request: BaseUserRequest): Call<CrewRecentResp>

    @POST("user_space/get_user_detail_info")
    fun userBasic(@Body request: BaseUserRequest):Call<UserBasicResponse>

    /**
     * Posts UserBasicResponse.UserBasicBean, the same nested type that userBasic reads.
     */
    @POST("user_space/update_user_detail_info")
    fun updateUserBasic(@Body request: UserBasicResponse.UserBasicBean):Call<BaseResponse>

    @POST("user_space/get_user_name_card_detail_info")
    fun userCard(@Body request: BaseUserRequest):Call<UserCardResponse>

    /**
     * Mirrors updateUserBasic: it posts the UserCardBean type that userCard returns.
     */
    @POST("user_space/update_user_name_card_detail_info")
    fun updateUserCard(@Body request: UserCardResponse.UserCardBean):Call<BaseResponse>

    /**
     * Uses the same path as UserVideoBaseService.VIDEO_WORKS, but sends a WorkVideoRequest where
     * that route sends a BaseUserRequest.
     */
    @POST("user_space/get_user_video_list")
    fun workVideos(@Body request: WorkVideoRequest): Call<UserVideosResponse>

    @POST("user_space/get_user_collect_music_list")
    fun userMusics(@Body request: BaseUserRequest): Call<UserMusicResponse>

    @POST("user_space/get_user_collect_news_list")
    fun news(@Body request: BaseUserRequest): Call<UserNewsResponse>

    @POST("user_space/get_user_follow_list")
    fun userFollow(@Body request: BaseUserRequest): Call<UserFollowResponse>

    @POST("user_space/get_user_fans_list")
    fun userFans(@Body request: BaseUserRequest): Call<UserFansResponse>

    /**
     * hate and hateRelieve block and unblock a user with a BaseUserRequest, while follow and
     * followCancel use a FollowRequest; all four read back only a BaseResponse.
     */
    @POST("user_space/pull_black_user")
    fun hate(
            @Body request: BaseUserRequest
    ): Call<BaseResponse>

    @POST("user_space/relieve_pull_black_user")
    fun hateRelieve(
            @Body request: BaseUserRequest
    ): Call<BaseResponse>

    @POST("user_space/follow_user")
    fun follow(
            @Body request: FollowRequest
    ): Call<BaseResponse>

    @POST("user_space/cancel_follow_user")
    fun followCancel(
            @Body request: FollowRequest
    ): Call<BaseResponse>
}
