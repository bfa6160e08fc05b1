/*
 * Talks to the ad host through Retrofit with Gson conversion and offers a splash ad fetch and ad
 * statistics reporting. Every response goes through doResp, which calls onSuccess only for an HTTP
 * success whose body has errorCode 0 or 200. Everything else goes to doFail, which also handles
 * transport errors. The service proxy is created lazily from the single Retrofit instance.
 */
package com.pelvavo.ishow.repository.manager

import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.repository.network.EncryptInterceptor
import com.pelvavo.ishow.repository.network.HeaderInterceptor
import com.pelvavo.ishow.repository.network.request.AdStatRequest
import com.pelvavo.ishow.repository.network.request.EmptyRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.ad.SplashAdResponse
import com.pelvavo.ishow.repository.network.service.AdService
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RepoAd private constructor(baseUrl: String) {
    companion object {
        private var repo: RepoAd? = null
        fun getInstance(): RepoAd {
            if (repo == null) {
                // Retrofit requires a base URL that ends in a slash, so one is appended here.
                repo = RepoAd(Constants.getHostAd() + "/")
            }
            return repo!!
        }
    }

    private var retrofit: Retrofit
    private var adService: AdService? = null

    init {

        val okHttpClientBuilder = OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(EncryptInterceptor())

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClientBuilder.build())
            .build()
    }

    private fun <T : BaseResponse?> isSuccess(response: Response<T>): Boolean {
        // A null body fails the is-check, so an empty 2xx response counts as a failure and never
        // reaches the non-null assertion in doResp.
        return response.isSuccessful && response.body() is BaseResponse &&
                ((response.body() as BaseResponse).errorCode == 0 || (response.body() as BaseResponse).errorCode == 200)
    }

    private fun <T : BaseResponse> doResp(response: Response<T>, listener: RequestListener<T>?) {
        if (isSuccess(response)) {
            listener?.onSuccess(response.body()!!)
        } else {
            doFail(response, listener)
        }
    }

    private fun <T : BaseResponse> doFail(response: Response<T>?, listener: RequestListener<T>?) {
        // Falls back to -1 and an empty message when there is no response or no parsed body; for
        // example, HTTP 500 gives a null body() and so onFailure(-1, ""), while HTTP 200 with
        // errorCode 7 gives onFailure(7, its message).
        listener?.onFailure(response?.body()?.errorCode?:-1, response?.body()?.message?:"")
    }

    private fun getAdService(): AdService? {
        if (adService == null) {
            adService = retrofit.create(AdService::class.java)
        }
        return adService
    }

    fun splashAd(listener: RequestListener<SplashAdResponse>) {
        getAdService()?.splashAd(EmptyRequest())?.enqueue(object : Callback<SplashAdResponse> {
            override fun onFailure(call: Call<SplashAdResponse>, t: Throwable) {
                // Transport errors such as a timeout carry no response, so the Throwable is
                // dropped and the caller sees code -1.
                doFail(null, listener)
            }

            override fun onResponse(
                call: Call<SplashAdResponse>,
                response: Response<SplashAdResponse>
            ) {
                doResp(response, listener)
            }
        })
    }

    /**
     * The listener may be null, so a report can be sent without waiting for its result.
     */
    fun stat(req: AdStatRequest, listener: RequestListener<BaseResponse>?) {
        getAdService()?.stat(req)?.enqueue(object : Callback<BaseResponse> {
            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                doFail(null, listener)
            }

            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                doResp(response, listener)
            }
        })
    }

    interface RequestListener<T : BaseResponse> {
        fun onSuccess(data: T)
        fun onFailure(code: Int, msg: String)
    }
}
