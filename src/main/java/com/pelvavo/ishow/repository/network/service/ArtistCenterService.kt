/*
 * Declares one Retrofit POST that fetches recommended actors; it sends an empty request body and
 * returns a Call that the caller must execute or enqueue.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.EmptyRequest
import com.pelvavo.ishow.repository.network.response.actorcenter.ActorListResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 明星相关
 */
interface ArtistCenterService {

    @POST("actor_center/get_recommend_actor_list")
    fun actorList(
        @Body req: EmptyRequest
    ): Call<ActorListResponse>
}
