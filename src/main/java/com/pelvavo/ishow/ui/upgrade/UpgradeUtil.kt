/*
 * Checks the server for a newer app version and sends the user to the update source. fetchVersion
 * reads the channel from the app's meta-data and asks Repo for that channel's latest version. It
 * compares the result with the installed version name, then opens UpgradeActivity over the top
 * activity; the fragment there later calls upgrade. Store channels open the app's store page, and
 * any other channel opens the bean's download URL in a browser. Every launch goes through the
 * weakly held top activity, so nothing opens when none is held.
 */
package com.pelvavo.ishow.ui.upgrade

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.upgrade.UpgradeRequest
import com.pelvavo.ishow.repository.network.response.upgrade.UpgradeResponse
import com.pelvavo.ishow.util.LLog

import kotlin.math.min

object UpgradeUtil {
    const val TAG = "UpgradeUtil_WYX"
    private const val CHANNEL_XIAOMI: String = "xiaomi"
    private const val CHANNEL_HUAWEI: String = "huawei"
    private const val CHANNEL_OPPO: String = "oppo"
    private const val CHANNEL_VIVO: String = "vivo"
    private const val CHANNEL_YINGYONGBAO: String = "yingyongbao"

    private fun log(info: String) {
        LLog.d(TAG, info)
    }

    fun fetchVersion() {
        val channel = getChannelName()
        val request = UpgradeRequest(channel)
        Repo.getInstance().getUpdateVersion(request, object : Repo.RequestListener<UpgradeResponse> {
            override fun onSuccess(data: UpgradeResponse) {
                log("fetchVersion() ${data.data}")
                // A response without a version bean ends the check silently.
                val bean = data.data ?: return
                val version = getAppVersionName()
                if (compareVersion(bean.version ?: "", version) > 0) {
                    log("show upgrade fragment")
                    // Only a strictly newer server version opens the screen, and only over a top
                    // activity.
                    val activity = ShowApplication.refTopActivity.get() ?: return
                    UpgradeActivity.show(activity, bean)
                }
            }

            override fun onFailure(code: Int, msg: String) {

            }
        })
    }

    fun upgrade(bean: UpgradeResponse.VersionBean) {
        val channel = getChannelName()
        // Each of the five named store channels opens the store page and returns; any other value
        // falls through to the browser download.
        when (channel) {
            CHANNEL_XIAOMI -> {
                openAppMarket()
                return
            }

            CHANNEL_HUAWEI -> {
                openAppMarket()
                return
            }

            CHANNEL_OPPO -> {
                openAppMarket()
                return
            }

            CHANNEL_VIVO -> {
                openAppMarket()
                return
            }

            CHANNEL_YINGYONGBAO -> {
                openAppMarket()
                return
            }
        }
        downloadBySystemBrowser(bean.downloadUrl ?: "")
    }

    private fun downloadBySystemBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        try {
            // A null top activity skips the launch without error.
            ShowApplication.refTopActivity.get()?.startActivity(intent)
        } catch (e: Exception) {
            // 无法打开浏览器时忽略
        }
    }

    private fun openAppMarket() {
        try {
            val uri = Uri.parse("market://details?id=${ShowApplication.application.packageName}")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            // With no top activity, the elvis throw jumps to the catch so nothing happens; a
            // device with no handler for market links also ends up there.
            ShowApplication.refTopActivity.get()?.startActivity(intent) ?: throw Exception()
        } catch (e: Exception) {
            // 无法打开应用市场时忽略
        }
    }

    /**
     * 获取版本名称
     */
    fun getAppVersionName(): String {
        val context = ShowApplication.application
        try {
            val packageManager: PackageManager = context.packageManager
            val packageInfo =
                packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Returned only when the package manager cannot find this package.
        return "unknown"
    }

    fun getChannelName(): String {
        // Reads the channel string from this app's own manifest meta-data.
        return ShowApplication.application.packageManager
            .getApplicationInfo(
                ShowApplication.application.packageName,
                PackageManager.GET_META_DATA
            ).metaData.getString("UMENG_CHANNEL")
    }

    /**
     * 比较两个版本号
     */
    fun compareVersion(version1: String, version2: String): Int {
        // Compares dot-separated parts from left to right: a longer part wins by its length
        // difference, and equal-length parts compare as strings, which matches numeric order for
        // digits. E.g. "1.10.0" vs "1.9.2": part 0 is equal, part 1 has lengths 2 and 1, giving 1.
        val versionArr1 = version1.split(".")
        val versionArr2 = version2.split(".")
        val idx = min(versionArr1.size, versionArr2.size)
        var diff = 0
        var index = 0
        while (index < idx && (versionArr1[index].length - versionArr2[index].length).also { diff = it } == 0 && (versionArr1[index].compareTo(
                versionArr2[index]
            ).also { diff = it }) == 0
        ) {
            ++index
        }
        // When every shared part matches, the part count decides: "1.2" vs "1.2.1" gives 2 - 3 =
        // -1.
        return if (diff != 0) diff else versionArr1.size - versionArr2.size
    }
}
