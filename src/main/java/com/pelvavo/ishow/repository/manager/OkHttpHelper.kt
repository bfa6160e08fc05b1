/*
 * Wraps one shared OkHttp client for asynchronous JSON POSTs and tracks each in-flight call so
 * stop() can cancel them together. post() registers a call before enqueueing it, and both
 * callbacks unregister it, so the list holds only pending calls. Results reach MyHttpListener on
 * OkHttp's background thread, either as the raw body string or as a bare failure.
 */
package com.pelvavo.ishow.repository.manager

import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.repository.network.EncryptInterceptor
import com.pelvavo.ishow.repository.network.HeaderInterceptor
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class OkHttpHelper private constructor() {
    private val client: OkHttpClient
    /**
     * Copy-on-write lets stop() iterate while callbacks on other threads remove finished calls.
     */
    private val calls = CopyOnWriteArrayList<Call>()

    companion object {
        private var INSTANCE: OkHttpHelper? = null
        val HOST = Constants.getHost()
        fun getInstance(): OkHttpHelper {
            if (INSTANCE == null) {
                INSTANCE = OkHttpHelper()
            }
            return INSTANCE!!
        }
    }

    init {
        val builder  = OkHttpClient.Builder()
        builder.addInterceptor(HeaderInterceptor())
        // Interceptors run in the order they are added, so headers are set before the encryption
        // step sees the request.
        builder.addInterceptor(EncryptInterceptor())
        client = builder.build()
    }

    fun post(url: String, paramJson: String, listener: MyHttpListener) {
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            paramJson
        )
        val request: Request = Request.Builder()
            .post(requestBody)
            .url(url)
            .build()

        val call = client.newCall(request)
        calls.add(call)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                calls.remove(call)
                listener.onFail()
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                calls.remove(call)
                if (response.isSuccessful) {
                    // string() reads the whole body and closes it, so this branch needs no
                    // explicit close.
                    val respJson = response.body()!!.string()
                    listener.onSuccess(respJson)
                } else {
                    response.close()
                    listener.onFail()
                }
            }
        })
    }

    fun stop()
    {
        // A cancelled call reports through onFailure, so its listener still receives onFail.
        for(call in calls)
            call.cancel()
    }

    interface MyHttpListener {
        fun onSuccess(response: String)
        fun onFail()
    }
}
