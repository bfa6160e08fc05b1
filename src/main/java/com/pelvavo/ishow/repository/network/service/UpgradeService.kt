/*
 * Declares one Retrofit POST that asks for the update version; the UpgradeResponse it returns
 * holds a nullable VersionBean.
 */
package com.pelvavo.ishow.repository.network.service

import com.pelvavo.ishow.repository.network.request.upgrade.UpgradeRequest
import com.pelvavo.ishow.repository.network.response.upgrade.UpgradeResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * @description 版本升级相关
 */
interface UpgradeService {

    @POST("system/get_update_version")
    fun getUpdateVersion(
        @Body req: UpgradeRequest
    ):Call<UpgradeResponse>

}
