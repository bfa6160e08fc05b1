/*
 * Sends every backend call of the app through one Retrofit client, built once with an OkHttp stack
 * that adds HeaderInterceptor and then EncryptInterceptor, and with Gson for JSON conversion. Each
 * public method takes a request object and a RequestListener, then enqueues the matching service
 * call asynchronously. The outcome goes to doResp or doFail, so a caller only ever sees onSuccess
 * with the parsed body, or onFailure with a code and a message. Service proxies are created on
 * first use and cached in nullable fields, except the tool service. The single Repo comes from
 * getInstance, which fixes the base URL when it first runs.
 */
package com.pelvavo.ishow.repository.manager

import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.repository.network.EncryptInterceptor
import com.pelvavo.ishow.repository.network.HeaderInterceptor
import com.pelvavo.ishow.repository.network.request.BasePageRequest
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.request.EmptyRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.AdListRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.AnnounceRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewListRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewStatusRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.InviteRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.ReceiveInviteRequest
import com.pelvavo.ishow.repository.network.request.photowall.PhotoAddRequest
import com.pelvavo.ishow.repository.network.request.photowall.PhotoDeleteRequest
import com.pelvavo.ishow.repository.network.request.photowall.PhotoListRequest
import com.pelvavo.ishow.repository.network.request.tool.ImageSignRequest
import com.pelvavo.ishow.repository.network.request.upgrade.UpgradeRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.actorcenter.ActorListResponse
import com.pelvavo.ishow.repository.network.response.feeds.FeedsResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.AdListResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceBean
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceDetailResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewAnnounceListResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewDetailResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewListResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewRecentResp
import com.pelvavo.ishow.repository.network.response.filmcrew.NoticeListResponse
import com.pelvavo.ishow.repository.network.response.photowall.PhotoListResponse
import com.pelvavo.ishow.repository.network.response.photowall.PhotoManageListResponse
import com.pelvavo.ishow.repository.network.response.tool.ImageSignResponse
import com.pelvavo.ishow.repository.network.response.upgrade.UpgradeResponse
import com.pelvavo.ishow.repository.network.service.ArtistCenterService
import com.pelvavo.ishow.repository.network.service.FeedsService
import com.pelvavo.ishow.repository.network.service.FilmCrewService
import com.pelvavo.ishow.repository.network.service.PhotoWallService
import com.pelvavo.ishow.repository.network.service.ToolService
import com.pelvavo.ishow.repository.network.service.UpgradeService
import com.pelvavo.ishow.repository.network.service.UserSpaceService
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor is private, so getInstance is the only way to get an instance. baseUrl is used
 * only inside init to configure Retrofit and is not kept as a property.
 */
class Repo private constructor(baseUrl: String) {

    /**
     * Assigned exactly once in init. Every service getter and imageSign create their proxies from
     * it, so all endpoints share the same OkHttp client, interceptors and converter.
     */
    private val retrofit: Retrofit

    init {
        val builder = OkHttpClient.Builder()
        // OkHttp runs application interceptors in the order they are added. Each outgoing request
        // therefore passes HeaderInterceptor before EncryptInterceptor, and each response passes
        // them in the reverse order. Swapping the two calls changes what each interceptor sees.
        builder.addInterceptor(HeaderInterceptor()).addInterceptor(EncryptInterceptor())
        val client = builder.build()
        // GsonConverterFactory converts between JSON and the request and response classes. A body
        // that Gson cannot parse turns into an onFailure callback rather than an onResponse.
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client).build()
    }

    /**
     * The callback contract used by every public method: each enqueued request ends in exactly one
     * of these two calls. T is bounded by BaseResponse so the shared helpers can read errorCode
     * and message from any response type.
     */
    interface RequestListener<T : BaseResponse> {
        /**
         * Receives the body only after isSuccess has accepted it, so data is never null here.
         */
        fun onSuccess(data: T)
        /**
         * code is the server errorCode when a body was parsed, otherwise -1. msg falls back to an
         * empty string.
         */
        fun onFailure(code: Int, msg: String)
    }

    /**
     * Success needs three things at once: a 2xx HTTP status, a non-null body (the is-check is
     * false for null), and a server errorCode of 0 or 200. For example, HTTP 200 with errorCode
     * 200 passes and HTTP 200 with errorCode 500 fails. HTTP 404 always fails, because Retrofit
     * leaves body() null for non-2xx responses.
     */
    private fun <T : BaseResponse> Response<T>.isSuccess() =
        isSuccessful && body() is BaseResponse && ((body() as BaseResponse).errorCode == 0 || (body() as BaseResponse).errorCode == 200)

    /**
     * Shared onResponse handler, so no endpoint needs status checks of its own. A null listener
     * turns the call into fire-and-forget: the request still runs, but nobody is told the result.
     */
    private fun <T : BaseResponse> doResp(response: Response<T>, listener: RequestListener<T>?) {
        if (response.isSuccess()) {
            // The non-null assertion holds because isSuccess has already proved that body() is a
            // BaseResponse.
            listener?.onSuccess(response.body()!!)
        } else {
            // Reached for non-2xx replies, and for 2xx replies whose errorCode is neither 0 nor
            // 200. In the second case the server's own code and message are passed through to the
            // listener.
            doFail(response, listener)
        }
    }

    /**
     * Builds the onFailure arguments. Every onFailure callback below passes null for response,
     * which always yields code -1 and an empty message. The Throwable is therefore never
     * forwarded, and listeners cannot tell a timeout from a parse error.
     */
    private fun <T : BaseResponse> doFail(response: Response<T>?, listener: RequestListener<T>?) {
        // Example: a 2xx reply carrying errorCode 1001 reports 1001 with the server's message,
        // while a 500 reply has no parsed body and reports -1 with an empty string.
        listener?.onFailure(
            response?.body()?.errorCode ?: -1,
            response?.body()?.message ?: ""
        )
    }

    ////////////////////////////////////////////////////////
    //////////////         剧组          ////////////////
    ////////////////////////////////////////////////////////
    private var crewService: FilmCrewService? = null

    /**
     * Creates the FilmCrewService proxy on the first crew call and stores it in crewService. Every
     * later crew method reuses that proxy instead of calling retrofit.create again.
     */
    private fun getCrewService(): FilmCrewService {
        if (crewService == null) {
            crewService = retrofit.create(FilmCrewService::class.java)
        }
        // Safe to assert non-null: the branch above assigned the field if it was still empty.
        return crewService!!
    }

    /**
     * Every public method follows this pattern. enqueue returns immediately, and on Android,
     * Retrofit delivers onResponse or onFailure on the main thread, so listeners may touch views
     * directly.
     */
    fun recommendFilmCrewList(request: CrewListRequest, listener: RequestListener<CrewListResponse>) {
        getCrewService().recommendFilmCrewList(request).enqueue(object : Callback<CrewListResponse> {
            // Transport problems such as no connection, a timeout or an unparseable body land
            // here, never in onResponse.
            override fun onFailure(call: Call<CrewListResponse>, t: Throwable) {
                doFail(null, listener)
            }

            // Any HTTP reply arrives here, including error statuses such as 404 or 500; doResp
            // sorts it into success or failure.
            override fun onResponse(call: Call<CrewListResponse>, response: Response<CrewListResponse>) {
                doResp(response, listener)
            }

        })
    }

    /**
     * Takes only paging parameters and yields the same CrewListResponse type as
     * recommendFilmCrewList, so one listener type can serve both lists.
     */
    fun userFilmCrewList(request: BasePageRequest, listener: RequestListener<CrewListResponse>) {
        getCrewService().userFilmCrewList(request).enqueue(object : Callback<CrewListResponse> {
            override fun onFailure(call: Call<CrewListResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<CrewListResponse>, response: Response<CrewListResponse>) {
                doResp(response, listener)
            }
        })
    }

    /**
     * CrewRequest is also the input of filmCrewActorList and filmCrewAnnounceList, so the same
     * request object can drive all three crew lookups.
     */
    fun filmCrewDetail(request: CrewRequest, listener: RequestListener<CrewDetailResponse>) {
        getCrewService().filmCrewDetail(request).enqueue(object : Callback<CrewDetailResponse> {
            override fun onFailure(call: Call<CrewDetailResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<CrewDetailResponse>, response: Response<CrewDetailResponse>) {
                doResp(response, listener)
            }
        })
    }

    /**
     * Sends the whole CrewBean and parses the reply only as BaseResponse. The listener therefore
     * learns success or the error code and message, but receives no crew fields back.
     */
    fun addFilmCrew(request: CrewBean, listener: RequestListener<BaseResponse>) {
        getCrewService().addFilmCrew(request).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }
        })
    }

    /**
     * Uses the same CrewBean type as addFilmCrew; only the service method that is called differs.
     */
    fun updateFilmCrew(req: CrewBean, listener: RequestListener<BaseResponse>) {
        getCrewService().updateFilmCrew(req).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }
        })
    }

    /**
     * The public name differs from the service method it forwards to, updateFilmCrewStatus, so
     * search for both names when tracing this call.
     */
    fun updateCrewStatus(req: CrewStatusRequest, listener: RequestListener<BaseResponse>) {
        getCrewService().updateFilmCrewStatus(req).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }
        })
    }

    /**
     * Uses the same CrewRequest as filmCrewDetail but returns the crew's actor list type.
     */
    fun filmCrewActorList(req: CrewRequest, listener: RequestListener<CrewActorListResponse>) {
        getCrewService().filmCrewActorList(req).enqueue(object : Callback<CrewActorListResponse> {
            override fun onFailure(call: Call<CrewActorListResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(
                call: Call<CrewActorListResponse>,
                response: Response<CrewActorListResponse>
            ) {
                doResp(response, listener)
            }
        })
    }

    /**
     * Reports only through BaseResponse, so success means the server returned errorCode 0 or 200,
     * with no further data.
     */
    fun inviteTrial(req: InviteRequest, listener: RequestListener<BaseResponse>) {
        getCrewService().inviteTrial(req).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }
        })
    }

    /**
     * Same listener contract as inviteTrial, driven by ReceiveInviteRequest.
     */
    fun receiveInvite(req: ReceiveInviteRequest, listener: RequestListener<BaseResponse>) {
        getCrewService().receiveInvite(req).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)

            }

        })
    }

    /**
     * Named crewAdList here, while the service method it forwards to is adList.
     */
    fun crewAdList(req: AdListRequest, listener: RequestListener<AdListResponse>) {
        getCrewService().adList(req).enqueue(object : Callback<AdListResponse> {
            override fun onFailure(call: Call<AdListResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<AdListResponse>, response: Response<AdListResponse>) {
                doResp(response, listener)
            }
        })
    }

    /**
     * Takes no request argument; a fresh EmptyRequest is built and sent on each call.
     */
    fun crewNoticeList(listener: RequestListener<NoticeListResponse>) {
        getCrewService().noticeList(EmptyRequest()).enqueue(object : Callback<NoticeListResponse> {
            override fun onFailure(call: Call<NoticeListResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<NoticeListResponse>, response: Response<NoticeListResponse>) {
                doResp(response, listener)
            }

        })
    }

    /**
     * Another CrewRequest lookup; the list arrives typed as CrewAnnounceListResponse.
     */
    fun filmCrewAnnounceList(req: CrewRequest, listener: RequestListener<CrewAnnounceListResponse>) {
        getCrewService().filmCrewAnnounceList(req).enqueue(object : Callback<CrewAnnounceListResponse> {
            override fun onFailure(call: Call<CrewAnnounceListResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(
                call: Call<CrewAnnounceListResponse>,
                response: Response<CrewAnnounceListResponse>
            ) {
                doResp(response, listener)
            }
        })
    }

    /**
     * Sends the whole AnnounceBean and gets back only a BaseResponse status.
     */
    fun addAnnounce(bean: AnnounceBean, listener: RequestListener<BaseResponse>) {
        getCrewService().addAnnounce(bean).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }
        })
    }

    /**
     * Reuses AnnounceBean from addAnnounce; only the service method differs.
     */
    fun updateAnnounce(bean: AnnounceBean, listener: RequestListener<BaseResponse>) {
        getCrewService().updateAnnounce(bean).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }
        })
    }

    /**
     * Shares AnnounceRequest with checkAnnounce, but this call returns the full detail type.
     */
    fun announceDetail(req: AnnounceRequest, listener: RequestListener<AnnounceDetailResponse>) {
        getCrewService().announceDetail(req).enqueue(object : Callback<AnnounceDetailResponse> {
            override fun onFailure(call: Call<AnnounceDetailResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(
                call: Call<AnnounceDetailResponse>,
                response: Response<AnnounceDetailResponse>
            ) {
                doResp(response, listener)
            }

        })
    }

    /**
     * Takes the same AnnounceRequest as announceDetail, but reports only success or an error code
     * through BaseResponse.
     */
    fun checkAnnounce(req: AnnounceRequest, listener: RequestListener<BaseResponse>) {
        getCrewService().checkAnnounce(req).enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }

        })
    }

    ////////////////////////////////////////////////////////
    //////////////         用户空间          ////////////////
    ////////////////////////////////////////////////////////
    private var userSpaceService: UserSpaceService? = null

    /**
     * Same lazy pattern as getCrewService, cached in userSpaceService.
     */
    private fun getUserSpaceService(): UserSpaceService {
        if (userSpaceService == null) {
            userSpaceService = retrofit.create(UserSpaceService::class.java)
        }
        return userSpaceService!!
    }

    /**
     * The only user-space call. It takes a BaseUserRequest, the same type photoManageList sends.
     */
    fun crewRecent(req: BaseUserRequest, listener: RequestListener<CrewRecentResp>) {
        getUserSpaceService().crewRecent(req).enqueue(object : Callback<CrewRecentResp> {
            override fun onFailure(call: Call<CrewRecentResp>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<CrewRecentResp>, response: Response<CrewRecentResp>) {
                doResp(response, listener)
            }
        })
    }

    ////////////////////////////////////////////////////////
    //////////////           Upgrace          ////////////////
    ////////////////////////////////////////////////////////
    private var upgradeService: UpgradeService? = null

    /**
     * Same lazy pattern as getCrewService, cached in upgradeService.
     */
    private fun getUpgradeService(): UpgradeService {
        if (upgradeService == null) {
            upgradeService = retrofit.create(UpgradeService::class.java)
        }
        return upgradeService!!
    }

    /**
     * The UpgradeResponse reaches onSuccess only when isSuccess accepts it. Otherwise the listener
     * gets the server's errorCode, or -1 when no body was parsed.
     */
    fun getUpdateVersion(req: UpgradeRequest, listener: RequestListener<UpgradeResponse>) {
        getUpgradeService().getUpdateVersion(req).enqueue(object : Callback<UpgradeResponse> {
            override fun onFailure(call: Call<UpgradeResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<UpgradeResponse>, response: Response<UpgradeResponse>) {
                doResp(response, listener)
            }
        })
    }

    ////////////////////////////////////////////////////////
    //////////////           artistCenter          ////////////////
    ////////////////////////////////////////////////////////
    private var artistCenterService: ArtistCenterService? = null

    /**
     * Same lazy pattern as getCrewService, cached in artistCenterService.
     */
    private fun getArtistCenterService(): ArtistCenterService {
        if (artistCenterService == null) {
            artistCenterService = retrofit.create(ArtistCenterService::class.java)
        }
        return artistCenterService!!
    }

    /**
     * Sends a new EmptyRequest each time. The callbacks are declared in the opposite order to the
     * crew methods, which does not change which one Retrofit calls.
     */
    fun getRecommendActorList(listener: RequestListener<ActorListResponse>) {
        getArtistCenterService().actorList(EmptyRequest()).enqueue(object : Callback<ActorListResponse> {
            override fun onResponse(call: Call<ActorListResponse>, response: Response<ActorListResponse>) {
                doResp(response, listener)
            }

            override fun onFailure(call: Call<ActorListResponse>, t: Throwable) {
                doFail(null, listener)
            }
        })
    }

    ////////////////////////////////////////////////////////
    //////////////           feeds          ////////////////
    ////////////////////////////////////////////////////////
    private var feedsService: FeedsService? = null

    /**
     * Same lazy pattern as getCrewService, cached in feedsService.
     */
    private fun getFeedsService(): FeedsService {
        if (feedsService == null) {
            feedsService = retrofit.create(FeedsService::class.java)
        }
        return feedsService!!
    }

    /**
     * Paged like userFilmCrewList, using the same BasePageRequest type.
     */
    fun feeds(req: BasePageRequest, listener: RequestListener<FeedsResponse>) {
        getFeedsService().feeds(req).enqueue(object : Callback<FeedsResponse> {
            override fun onResponse(call: Call<FeedsResponse>, response: Response<FeedsResponse>) {
                doResp(response, listener)
            }

            override fun onFailure(call: Call<FeedsResponse>, t: Throwable) {
                doFail(null, listener)
            }
        })
    }

    ////////////////////////////////////////////////////////
    //////////////           photo wall          ////////////////
    ////////////////////////////////////////////////////////
    private var photoService: PhotoWallService? = null

    /**
     * Same lazy pattern as getCrewService, cached in photoService.
     */
    private fun getPhotoWallService(): PhotoWallService {
        if (photoService == null) {
            photoService = retrofit.create(PhotoWallService::class.java)
        }
        return photoService!!
    }

    /**
     * Fetches a photo list for the criteria in PhotoListRequest and delivers it typed as
     * PhotoListResponse.
     */
    fun photoList(req: PhotoListRequest, listener: RequestListener<PhotoListResponse>) {
        getPhotoWallService().photoList(req).enqueue(object : Callback<PhotoListResponse> {
            override fun onResponse(call: Call<PhotoListResponse>, response: Response<PhotoListResponse>) {
                doResp(response, listener)
            }

            override fun onFailure(call: Call<PhotoListResponse>, t: Throwable) {
                doFail(null, listener)
            }
        })
    }

    /**
     * Returns only a BaseResponse status, so the caller must refetch the list to see the added
     * photo.
     */
    fun photoAdd(req: PhotoAddRequest, listener: RequestListener<BaseResponse>) {
        getPhotoWallService().photoAdd(req).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }
        })
    }

    /**
     * Like photoAdd, reports only success or an error code, with no list data.
     */
    fun photoDelete(req: PhotoDeleteRequest, listener: RequestListener<BaseResponse>) {
        getPhotoWallService().photoDelete(req).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }
        })
    }

    /**
     * Takes a BaseUserRequest rather than the PhotoListRequest used by photoList, and returns the
     * management list type.
     */
    fun photoManageList(req: BaseUserRequest, listener: RequestListener<PhotoManageListResponse>) {
        getPhotoWallService().photoManageList(req).enqueue(object : Callback<PhotoManageListResponse> {
            override fun onResponse(call: Call<PhotoManageListResponse>, response: Response<PhotoManageListResponse>) {
                doResp(response, listener)
            }

            override fun onFailure(call: Call<PhotoManageListResponse>, t: Throwable) {
                doFail(null, listener)
            }
        })
    }

    ////////////////////////////////////////////////////////
    //////////////           图片          ////////////////
    ////////////////////////////////////////////////////////
    fun imageSign(req: ImageSignRequest, listener: RequestListener<ImageSignResponse>) {
        // No ToolService proxy is cached here: retrofit.create runs on every imageSign call,
        // building a fresh proxy from the shared Retrofit each time.
        retrofit.create(ToolService::class.java).getImageSign(req).enqueue(object : Callback<ImageSignResponse> {
            override fun onFailure(call: Call<ImageSignResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<ImageSignResponse>, response: Response<ImageSignResponse>) {
                doResp(response, listener)
            }
        })
    }


    companion object {

        /**
         * Stays null until the first getInstance call, then holds the single Repo for the rest of
         * the process.
         */
        private var repo: Repo? = null

        /**
         * The instance is created on the first call and the same one is returned on every later
         * call. Constants.getHost() is read only at that moment, so changing it later does not affect
         * this Retrofit.
         */
        fun getInstance(): Repo {
            if (repo == null) {
                // Retrofit's baseUrl must end with a slash, which is why one is appended after the
                // host.
                repo = Repo(Constants.getHost() + "/")
            }
            return repo!!
        }
    }

}
