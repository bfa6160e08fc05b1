/*
 * Holds one page of a crew's announcements as AnnounceBean; hasMore is false unless set.
 */
package com.pelvavo.ishow.repository.network.response.filmcrew

import com.pelvavo.ishow.repository.network.response.BaseResponse
import java.util.ArrayList

class CrewAnnounceListResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        var hasMore: Boolean = false
        var list: ArrayList<AnnounceBean>? = null
    }
}
