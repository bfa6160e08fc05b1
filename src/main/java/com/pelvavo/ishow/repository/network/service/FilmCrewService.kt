/*
 * Declares the Retrofit POST calls for film crews and their announcements. A CrewRequest fetches a
 * crew's detail, actors and announcements. Crews and announcements are created or updated by
 * posting a whole CrewBean or AnnounceBean. Other calls send and answer trial invitations, change
 * crew status, check announcements, and fetch notices, recommended or user crews, and ads. Each
 * call returns an unexecuted Call.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.BasePageRequest
import com.pelvavo.ishow.repository.network.request.EmptyRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.AdListRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.AnnounceRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewListRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewStatusRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.InviteRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.ReceiveInviteRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.AdListResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceBean
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceDetailResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewAnnounceListResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewDetailResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewListResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.NoticeListResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 剧组相关
 */
interface FilmCrewService {

    /**
     * Fetches one crew's detail; the same CrewRequest type also keys the actor and announcement
     * lists below, so one request object can serve all three calls.
     */
    @POST("film_crew/get_film_crew_detail_info")
    fun filmCrewDetail(@Body request: CrewRequest):Call<CrewDetailResponse>

    /**
     * 剧组中明星
     */
    @POST("film_crew/get_film_crew_actor_list")
    fun filmCrewActorList(@Body req: CrewRequest):Call<CrewActorListResponse>

    /**
     * 剧组中通告
     */
    @POST("announce/get_film_crew_announce_list")
    fun filmCrewAnnounceList(@Body req: CrewRequest):Call<CrewAnnounceListResponse>

    /**
     * Posts the whole CrewBean as the body, the same type that addFilmCrew sends, and reads back
     * only a BaseResponse.
     */
    @POST("film_crew/update_film_crew")
    fun updateFilmCrew(@Body crewbean: CrewBean):Call<BaseResponse>

    /**
     * Changes only the crew status, and sends its own CrewStatusRequest instead of a full
     * CrewBean.
     */
    @POST("film_crew/update_film_crew_status")
    fun updateFilmCrewStatus(@Body req: CrewStatusRequest):Call<BaseResponse>

    /**
     * inviteTrial sends a trial invitation and receiveInvite answers one; each takes its own
     * request type and returns only a BaseResponse.
     */
    @POST("film_crew/send_invite_trial_message")
    fun inviteTrial(@Body request: InviteRequest):Call<BaseResponse>

    @POST("film_crew/receive_invite_trial_message")
    fun receiveInvite(@Body request: ReceiveInviteRequest):Call<BaseResponse>

    /**
     * 剧组中的最新通告
     */
    @POST("index/get_film_crew_latest_notice_list")
    fun noticeList(@Body req: EmptyRequest):Call<NoticeListResponse>

    /**
     * 推荐剧组
     */
    @POST("index/get_recommend_film_crew_list")
    fun recommendFilmCrewList(@Body request: CrewListRequest):Call<CrewListResponse>

    /**
     * Shares CrewListResponse with recommendFilmCrewList, but pages with a plain BasePageRequest
     * instead of a CrewListRequest.
     */
    @POST("film_crew/get_user_film_crew_list")
    fun userFilmCrewList(@Body request: BasePageRequest):Call<CrewListResponse>

    @POST("film_crew/add_film_crew")
    fun addFilmCrew(@Body crewbean: CrewBean):Call<BaseResponse>

    /**
     * addAnnounce and updateAnnounce both post a whole AnnounceBean and differ only in path.
     */
    @POST("announce/add_announce")
    fun addAnnounce(@Body request: AnnounceBean): Call<BaseResponse>

    @POST("announce/get_announce_detail_info")
    fun announceDetail(@Body request: AnnounceRequest):Call<AnnounceDetailResponse>

    /**
     * Takes the same AnnounceRequest as announceDetail, but reads back only a BaseResponse.
     */
    @POST("announce/check_announce_video")
    fun checkAnnounce(@Body request: AnnounceRequest): Call<BaseResponse>

    /**
     * Posts to an app_ad path, not a film_crew or announce one, and reads the result as
     * AdListResponse.
     */
    @POST("app_ad/get_app_ad_list")
    fun adList(@Body req: AdListRequest): Call<AdListResponse>

    @POST("announce/update_announce")
    fun updateAnnounce(@Body request: AnnounceBean): Call<BaseResponse>
}
