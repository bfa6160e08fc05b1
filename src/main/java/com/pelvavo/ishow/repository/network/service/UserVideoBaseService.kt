/*
 * Lets one Retrofit method reach several user video list endpoints by taking the path as a
 * parameter; the companion constants hold three such paths.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.UserVideosResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface UserVideoBaseService {

    companion object{
        const val VIDEO_WORKS = "user_space/get_user_video_list"
        const val VIDEO_LIKE = "user_space/get_user_like_video_list"
        const val VIDEO_COLLECT_VIDEO = "user_space/get_user_collect_video_list"
    }

    /**
     * encoded = true inserts the value as given, so the slash inside each constant stays a path
     * separator instead of being percent-encoded.
     */
    @POST("{video_path}")
    fun userVideos(
            @Path("video_path",encoded = true) videoPath: String
            , @Body request: BaseUserRequest): Call<UserVideosResponse>
}
