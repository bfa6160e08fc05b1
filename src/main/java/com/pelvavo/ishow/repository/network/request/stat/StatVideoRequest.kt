/*
 * All seven properties are nullable and start as null, so callers fill in only the values they
 * have; duration is a String, while timestamp is a Long.
 */
package com.pelvavo.ishow.repository.network.request.stat

class StatVideoRequest {
    var userIdCode: String? = null
    var videoIdCode: String? = null
    var eventName: String? = null
    var playedTime: Int? = null
    var duration: String? = null
    var uploaderIdCode: String? = null
    var timestamp: Long? = null
}
