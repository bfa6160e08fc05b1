package com.pelvavo.ishow.repository.network.response

/**
 * The envelope every reply shares. errorCode 0 or 200 means success; message tells why not.
 * Subclasses add their own data (and timestamp where the reply has one).
 */
open class BaseResponse {
    var errorCode: Int = 0
    var message: String? = null
}
