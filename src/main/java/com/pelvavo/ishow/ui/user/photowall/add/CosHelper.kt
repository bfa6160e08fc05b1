/*
 * Keeps one shared uploader that sends local files to Tencent COS using temporary session
 * credentials. init must run first: it stores the sign bean, builds a service config for the
 * bean's region, a credential provider backed by the same bean, and a TransferManager over them.
 * publishMedia then builds the object key from the bean's directory, the logged-in user's id code,
 * the file's MD5 and its extension. It starts an upload to the bean's bucket and reports the
 * result through the caller's listener.
 */
package com.pelvavo.ishow.ui.user.photowall.add

import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.network.response.tool.ImageSignResponse
import com.pelvavo.ishow.util.FileUtil
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials

class CosHelper private constructor() {
    private var transferManager: TransferManager? = null
    /**
     * Set only by init and read by publishMedia for the directory and bucket.
     */
    var signBean: ImageSignResponse.ImageSignBean? = null
        private set

    fun init(signBean: ImageSignResponse.ImageSignBean) {

        this.signBean = signBean

        // 创建 CosXmlServiceConfig 对象，根据需要修改默认的配置参数
        val serviceConfig = CosXmlServiceConfig.Builder()
            .setRegion(signBean.region ?: "")
            .setDebuggable(true)
            .builder()

        // Each credential fetch rebuilds session credentials from the bean captured here; a
        // missing start or expiry time becomes 0.
        val cosCredentialProvider = object : BasicLifecycleCredentialProvider() {
            override fun fetchNewCredentials(): QCloudLifecycleCredentials {
                return SessionQCloudCredentials(
                    signBean.tmpSecretId,
                    signBean.tmpSecretKey,
                    signBean.sessionToken,
                    signBean.startTime ?: 0,
                    signBean.expiredTime ?: 0
                )
            }
        }
        val cosXmlService = CosXmlService(
            ShowApplication.getApplication(),
            serviceConfig,
            cosCredentialProvider
        )


//初始化 TransferConfig
        val transferConfig = TransferConfig.Builder()
            .build()

//初始化 TransferManager
        transferManager =
            TransferManager(cosXmlService, transferConfig)
    }

    /**
     * Key example: path "/sdcard/a.jpg" with directory "photos" gives "photos/" + userIdCode + the
     * file's MD5 + ".jpg", since the extension is taken from the last "." onward, dot included.
     */
    fun publishMedia(path: String, listener: CosXmlResultListener) {
        val pointIndex = path.lastIndexOf(".")

        //upload file to cos
        val cosPath = StringBuilder()
            .append(signBean?.directory)
            .append("/")
            .append(LoginManager.getInstance().userIdCode)
            .append(FileUtil.getFileMD5(path))
            .append(path.substring(pointIndex))
            .toString()
        // All calls here are null-safe, so before init nothing is uploaded and the listener is
        // never called.
        val cosXmlUploadTask = transferManager?.upload(signBean?.bucket, cosPath, path, null)
        cosXmlUploadTask?.setCosXmlResultListener(listener)
    }

    companion object {
        private var instance: CosHelper? = null

        /**
         * Creates the helper on the first call and returns that same helper on every later call.
         */
        fun getInstance(): CosHelper {
            if (instance == null) {
                instance = CosHelper()
            }
            return instance ?: throw NullPointerException()
        }
    }
}
