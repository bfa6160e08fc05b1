/*
 * Sends video play statistics to the stats host through Retrofit with Gson conversion, using the
 * same success rule as the ad repository. An HTTP success with errorCode 0 or 200 goes to
 * onSuccess; anything else, transport errors included, goes to onFailure. AnalyticManager relies
 * on this split to decide whether a report is queued for retry or removed from its queue.
 */
package com.pelvavo.ishow.repository.manager

import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.repository.network.EncryptInterceptor
import com.pelvavo.ishow.repository.network.HeaderInterceptor
import com.pelvavo.ishow.repository.network.request.stat.StatVideoRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.service.StatService
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RepoStat private constructor(baseUrl: String) {
    companion object {
        private var repo: RepoStat? = null
        fun getInstance(): RepoStat {
            if (repo == null) {
                // The base URL gets a trailing slash, which Retrofit needs in order to resolve
                // relative service paths.
                repo = RepoStat(Constants.getHostStat() + "/")
            }
            return repo!!
        }
    }

    private var retrofit: Retrofit
    private var statService: StatService? = null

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
        // Code -1 with an empty message marks a failure that had no parsed body, such as a network
        // error or a non-2xx status.
        listener?.onFailure(response?.body()?.errorCode?:-1, response?.body()?.message?:"")
    }

    private fun getStatService(): StatService {
        if (statService == null) {
            statService = retrofit.create(StatService::class.java)
        }
        // The branch above assigns the service whenever it is null, so it is set before this
        // return.
        return statService!!
    }

    fun statVideo(req: StatVideoRequest, listener: RequestListener<BaseResponse>) {
        getStatService().statVideo(req).enqueue(object : Callback<BaseResponse> {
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
