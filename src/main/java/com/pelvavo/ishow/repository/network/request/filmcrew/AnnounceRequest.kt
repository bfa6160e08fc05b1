/*
 * Carries a required announceIdCode plus three nullable fields (videoIdCode, remark, checkStatus)
 * that start as null until a caller sets them.
 */
package com.pelvavo.ishow.repository.network.request.filmcrew

class AnnounceRequest(announceIdCode: String) {
    var videoIdCode: String? = null
    var remark: String? = null
    var announceIdCode: String = announceIdCode
    var checkStatus: String? = null
}
