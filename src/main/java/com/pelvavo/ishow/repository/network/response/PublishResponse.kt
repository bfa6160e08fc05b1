/*
 * Wraps a publish reply whose nullable data holds one videoIdCode string.
 */
package com.pelvavo.ishow.repository.network.response

class PublishResponse : BaseResponse() {
    var data: Data? = null

    class Data {
        var videoIdCode: String? = null
    }
}
