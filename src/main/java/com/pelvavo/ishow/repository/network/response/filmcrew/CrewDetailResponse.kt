/*
 * Wraps one CrewBean as data, which is null until set.
 */
package com.pelvavo.ishow.repository.network.response.filmcrew

import com.pelvavo.ishow.repository.network.response.BaseResponse

class CrewDetailResponse : BaseResponse() {
    var data: CrewBean? = null
}
