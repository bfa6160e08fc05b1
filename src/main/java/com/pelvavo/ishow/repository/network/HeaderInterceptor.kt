/*
 * Adds client metadata headers to every request: app version, current time in milliseconds, device
 * model, OS version, device id and the login ticket, which is sent as an empty string when absent.
 */
package com.pelvavo.ishow.repository.network

import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.ui.upgrade.UpgradeUtil
import com.pelvavo.ishow.util.DeviceUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val ticket = LoginManager.getInstance().ticket
        return chain.proceed(request.newBuilder()
            .addHeader(
                "App-Version",
                UpgradeUtil.getAppVersionName()
            )
            .addHeader("App-Time", System.currentTimeMillis().toString() + "")
            .addHeader("Mobile-Model", DeviceUtil.getDeviceModel())
            .addHeader("Mobile-Os", "android " + DeviceUtil.getOsVersion())
            .addHeader("User-Ticket", if (ticket == null) "" else ticket)
            .header("Content-Type", "application/json")
            .addHeader("Mobile-Uuid", DeviceUtil.getUniqueId(ShowApplication.application))
            .build())
    }
}
