/*
 * Lists the crews the user joined recently. Each one is reduced to a cover image and an h5Url.
 */
package com.pelvavo.ishow.repository.network.response.filmcrew

import com.pelvavo.ishow.repository.network.response.BaseResponse
import java.util.ArrayList

/**
 * 用户最近加入的剧组
 */
class CrewRecentResp : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        var list: ArrayList<CrewRecentBean>? = null

        class CrewRecentBean {
            var frontCover: String? = null
            var h5Url: String? = null
        }
    }
}
