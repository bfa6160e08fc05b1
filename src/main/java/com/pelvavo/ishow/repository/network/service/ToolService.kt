/*
 * Declares Retrofit calls for image tools: an upload that sends the file and its type as multipart
 * parts, and a signature request that sends a plain body.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.tool.ImageSignRequest
import com.pelvavo.ishow.repository.network.response.ImageUploadResponse
import com.pelvavo.ishow.repository.network.response.tool.ImageSignResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * @description 工具
 */
interface ToolService {

    /**
     * 上传图片，type为图片类型
     */
    @Multipart
    @POST("tool/upload_image")
    fun uploadImage(@Part file: MultipartBody.Part, @Part("type") type: Int)
            : Call<ImageUploadResponse>

    @POST("tool/get_image_sign")
    fun getImageSign(@Body req: ImageSignRequest)
            : Call<ImageSignResponse>
}
