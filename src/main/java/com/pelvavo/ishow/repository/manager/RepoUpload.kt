/*
 * Uploads a local image file to the server as a multipart request through Retrofit and turns the
 * outcome into listener callbacks. uploadImage checks the file, builds the part and enqueues the
 * call. A received response goes through doResp, which uses isSuccess to choose onSuccess or
 * doFail. A missing file or a transport failure goes straight to doFail, which then reports code
 * -1 and an empty message.
 */
package com.pelvavo.ishow.repository.manager

import android.util.Log
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.repository.network.HeaderInterceptor
import com.pelvavo.ishow.repository.network.request.ImageUploadRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.ImageUploadResponse
import com.pelvavo.ishow.repository.network.service.ToolService
import com.pelvavo.ishow.util.LLog
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Lazily created singleton. Retrofit needs a base URL ending in "/", so one is appended to
 * Constants.getHost().
 */
class RepoUpload private constructor(baseUrl: String) {

    companion object {
        private var repo: RepoUpload? = null

        /**
         * The first call builds the instance and reads Constants.getHost() once; later calls reuse
         * it, so a later host change does not alter the base URL.
         */
        fun getInstance(): RepoUpload {
            if (repo == null) {
                repo = RepoUpload(baseUrl = Constants.getHost() + "/")
            }
            return repo!!
        }
    }

    /**
     * onFailure receives the server's errorCode and message when a body is available, otherwise -1
     * and an empty string.
     */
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
                .build()
        )
        .build()

    // Both 0 and 200 are accepted as success codes
    private fun isSuccess(response: Response<*>): Boolean =
        response.isSuccessful
            && response.body() is BaseResponse
            && ((response.body() as BaseResponse).errorCode == 0
            || (response.body() as BaseResponse).errorCode == 200)

    fun uploadImage(request: ImageUploadRequest, listener: RequestListener<ImageUploadResponse>) {
        // Logs the current call stack to show what triggered the upload.
        LLog.d("RepoUpload", "uploadImage() ${Log.getStackTraceString(Throwable())}")
        val file = File(request.path)
        if (!file.exists()) {
            // A missing file is reported synchronously, before uploadImage returns, rather than
            // from a network callback.
            doFail(null, listener)
            return
        }
        // The part is labelled image/jpeg whatever the file's real format, and is sent under the
        // form field imageFile with the file's own name.
        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        val part = MultipartBody.Part.createFormData("imageFile", file.name, requestFile)
        val videoService = retrofit.create(ToolService::class.java)
        val call = videoService.uploadImage(part, request.type)
        call.enqueue(object : Callback<ImageUploadResponse> {
            override fun onResponse(
                call: Call<ImageUploadResponse>,
                response: Response<ImageUploadResponse>
            ) {
                doResp(response, listener)
            }

            override fun onFailure(call: Call<ImageUploadResponse>, t: Throwable) {
                doFail(null, listener)
            }
        })
    }

    /**
     * Example: HTTP 200 with errorCode 500 fails isSuccess, and doFail passes 500 with the
     * server's message. An HTTP 404 has no parsed body, so the listener gets -1 and an empty
     * string.
     */
    private fun <T : BaseResponse> doResp(response: Response<T>, listener: RequestListener<T>?) {
        if (isSuccess(response)) {
            // The !! holds because isSuccess already checked that the body is a BaseResponse,
            // which rules out null.
            listener?.onSuccess(response.body()!!)
        } else {
            doFail(response, listener)
        }
    }

    private fun <T : BaseResponse> doFail(response: Response<T>?, listener: RequestListener<T>?) {
        listener?.onFailure(
            response?.body()?.errorCode ?: -1,
            response?.body()?.message ?: "",
        )
    }

}
