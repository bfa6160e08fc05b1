/*
 * Fetches recommended video lists and recommendation tabs through a lazily created Retrofit
 * service and reports results to listeners. Requests pass through HeaderInterceptor first and then
 * EncryptInterceptor, since OkHttp runs application interceptors in the order they are added.
 * Every response and failure is funnelled through doResp and doFail, which drop the results of
 * canceled calls. This is how stopFetchRecommendVideos keeps a listener from hearing about a
 * stopped list request.
 */
package com.pelvavo.ishow.repository.manager

import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.repository.network.EncryptInterceptor
import com.pelvavo.ishow.repository.network.HeaderInterceptor
import com.pelvavo.ishow.repository.network.request.EmptyRequest
import com.pelvavo.ishow.repository.network.request.VideoListRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.VideoListResponse
import com.pelvavo.ishow.repository.network.response.videos.RecommendTabResponse
import com.pelvavo.ishow.repository.network.service.VideoService
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RepoVideos private constructor(baseUrl: String) {

    companion object {
        private var repo: RepoVideos? = null

        /**
         * The base URL is fixed from Constants.getHost() when the first caller creates the
         * instance.
         */
        fun getInstance(): RepoVideos {
            if (repo == null) {
                repo = RepoVideos(baseUrl = Constants.getHost() + "/")
            }
            return repo!!
        }
    }

    interface RequestListener<T : BaseResponse> {
        fun onSuccess(data: T)
        fun onFailure(code: Int, msg: String)
    }

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(
            OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(EncryptInterceptor())
                .build()
        )
        .build()

    /**
     * Created once, on first use, and shared by both fetch methods.
     */
    private val videoService by lazy {
        retrofit.create(VideoService::class.java)
    }

    // Both 0 and 200 are accepted as success codes
    private fun isSuccess(response: Response<*>): Boolean =
        response.isSuccessful
            && response.body() is BaseResponse
            && ((response.body() as BaseResponse).errorCode == 0
            || (response.body() as BaseResponse).errorCode == 200)

    private fun <T : BaseResponse, C> doResp(
        call: Call<C>,
        response: Response<T>,
        listener: RequestListener<T>?
    ) {
        // A canceled call reports nothing, even when a response has already arrived.
        if (call.isCanceled) return

        if (isSuccess(response)) {
            listener?.onSuccess(response.body()!!)
        } else {
            doFail(call, response, listener)
        }
    }

    private fun <T : BaseResponse, C> doFail(
        call: Call<C>,
        response: Response<T>?,
        listener: RequestListener<T>?
    ) {
        // Retrofit reports cancellation through onFailure, so this check keeps a stopped request
        // from reaching the listener as an error with code -1.
        if (call.isCanceled) return

        listener?.onFailure(
            response?.body()?.errorCode ?: -1,
            response?.body()?.message ?: "",
        )
    }

    /**
     * Holds only the most recent list request. A new fetch overwrites it, so an earlier request
     * still in flight can no longer be canceled and will still call its listener.
     */
    private var videoListCall: Call<VideoListResponse>? = null

    fun fetchRecommendVideos(
        request: VideoListRequest,
        listener: RequestListener<VideoListResponse>?
    ) {
        videoListCall = videoService.getVideoUgcList(request)
        videoListCall!!.enqueue(object : Callback<VideoListResponse> {
            override fun onResponse(
                call: Call<VideoListResponse>,
                response: Response<VideoListResponse>
            ) {
                doResp(call, response, listener)
            }

            override fun onFailure(call: Call<VideoListResponse>, throwable: Throwable) {
                doFail(call, null, listener)
            }
        })
    }

    fun stopFetchRecommendVideos() {
        videoListCall?.cancel()
    }

    fun fetchRecommendTabs(listener: RequestListener<RecommendTabResponse>?) {
        // The tabs call is not stored, so stopFetchRecommendVideos cannot cancel it.
        videoService?.getRecommendTabs(EmptyRequest())?.enqueue(object :
            Callback<RecommendTabResponse> {
            override fun onResponse(
                call: Call<RecommendTabResponse>,
                response: Response<RecommendTabResponse>
            ) {
                doResp(call, response, listener)
            }

            override fun onFailure(call: Call<RecommendTabResponse>, t: Throwable) {
                doFail(call, null, listener)
            }
        })
    }

}
