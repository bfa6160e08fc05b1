/*
 * Wraps one AnnounceBean as data, which is null until set.
 */
package com.pelvavo.ishow.repository.network.response.filmcrew

import com.pelvavo.ishow.repository.network.response.BaseResponse

class AnnounceDetailResponse : BaseResponse() {
    var data: AnnounceBean? = null
}
