/*
 * Holds one page of crews as CrewBean; hasMore is false unless set.
 */
package com.pelvavo.ishow.repository.network.response.filmcrew

import com.pelvavo.ishow.repository.network.response.BaseResponse
import java.util.ArrayList

class CrewListResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        var hasMore: Boolean = false
        var list: ArrayList<CrewBean>? = null
    }
}
