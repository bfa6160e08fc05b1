/*
 * Carries VideoBean items under data.list, where either level may be null.
 */
package com.pelvavo.ishow.repository.network.response

import java.util.ArrayList

class VideoListResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {

        var list: ArrayList<VideoBean>? = null
    }
}
