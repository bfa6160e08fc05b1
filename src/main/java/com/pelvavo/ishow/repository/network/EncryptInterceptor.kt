/*
 * Signs each outgoing OkHttp request. intercept asks buildAppSecret for a value, which reads the
 * body as text and hands it to encrypt, and the result is sent as the App-Secret header. The
 * digest covers the body's sorted top-level fields, a fixed salt and a 100-second time bucket.
 */
package com.pelvavo.ishow.repository.network

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.util.DeviceUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException
import java.util.TreeSet

class EncryptInterceptor : Interceptor {

    companion object {
        private var TAG = EncryptInterceptor::class.java.simpleName

        /**
         * For {"b":2,"a":1} at 1700000123456 ms the hashed text is a=1&b=2& plus the salt plus
         * &17000001, and the value returned is DeviceUtil.md5 of that text.
         */
        fun encrypt(json: String): String {
            Log.d(
                TAG,
                json.hashCode().toString() + "encrypt: json=" + json
            )
            try {
                val builder = StringBuilder()
                if (TextUtils.isEmpty(json)) {
                    builder.append("")
                } else {
                    val jsonObject = JSONObject.parseObject(json)
                    val keys = jsonObject.keys
                    if (keys != null && keys.size != 0) {
                        // 签名参数按key排序
                        val allKeys = TreeSet<String>(Comparator { o1, o2 -> o1.compareTo(o2) })
                        allKeys.addAll(keys)
                        for (key in allKeys) {
                            builder.append(key)
                            builder.append("=")
                            // Values enter in their toString form, so a null value becomes the
                            // text null.
                            builder.append(jsonObject.get(key))
                            builder.append("&")
                        }
                    }
                }
                var origin = builder.toString()
                origin =
                    (if (TextUtils.isEmpty(origin)) "&" else origin) + "YOUR_SIGN_SALT" + "&" + System.currentTimeMillis() / 100000
                val dst =
                    DeviceUtil.md5(origin)
                Log.d(
                    TAG,
                    "encrypt: dst=$dst"
                )
                return dst
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            return json
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val secret = buildAppSecret(request)
        return chain.proceed(request.newBuilder().addHeader("App-Secret", secret).build())
    }

    /**
     * 获取签名数据
     */
    private fun buildAppSecret(request: Request): String {
        // Requests with no body still get the header, with an empty value.
        val requestBody = request.body() ?: return ""
        val requestBuffer = Buffer()
        try {
            requestBody.writeTo(requestBuffer)
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
        var charset: Charset? = Charset.forName("UTF-8")
        val contentType = requestBody.contentType()
        if (contentType != null) {
            // A charset declared in Content-Type takes precedence; otherwise UTF-8 is used.
            charset = contentType.charset(charset)
        }
        if (charset != null) {
            val body = requestBuffer.readString(charset)
            return EncryptInterceptor.encrypt(body)
        }
        throw NullPointerException()
    }
}
