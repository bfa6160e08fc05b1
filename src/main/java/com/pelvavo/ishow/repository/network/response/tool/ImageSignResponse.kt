package com.pelvavo.ishow.repository.network.response.tool

import com.pelvavo.ishow.repository.network.response.BaseResponse

/**
 * Temporary credential for uploading images straight to the object store.
 */
class ImageSignResponse : BaseResponse() {
    var data: ImageSignBean? = null

    class ImageSignBean {
        var tmpSecretId: String? = null
        var tmpSecretKey: String? = null
        var sessionToken: String? = null
        // seconds
        var startTime: Long? = null
        var expiredTime: Long? = null
        var region: String? = null
        var bucket: String? = null
        // key prefix
        var directory: String? = null
        // bytes, per image
        var limitSize: Long? = null
    }
}
