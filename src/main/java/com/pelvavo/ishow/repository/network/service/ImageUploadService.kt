/*
 * Retrofit interface for a multipart POST that uploads one file part together with an integer
 * "type" part, returning an unexecuted Call of the upload response.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.response.ImageUploadResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ImageUploadService {
    @Multipart
    @POST("tool/upload_image")
    fun uploadImage(@Part file: MultipartBody.Part, @Part("type") type: Int): Call<ImageUploadResponse>
}
