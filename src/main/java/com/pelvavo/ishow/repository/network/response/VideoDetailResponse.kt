/*
 * Carries one VideoBean as its data field, null until set.
 */
package com.pelvavo.ishow.repository.network.response

class VideoDetailResponse : BaseResponse() {
    var data: VideoBean? = null
}
