/*
 * Declares one Retrofit POST that sets the default index tab type from a SettingTabRequest; the
 * reply is read as a plain BaseResponse.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.SettingTabRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 设置相关
 */
interface SettingService {

    @POST("setting/update_default_index_tag_type")
    fun updateTabIndexDefault(
            @Body request: SettingTabRequest
    ): Call<BaseResponse>

}
