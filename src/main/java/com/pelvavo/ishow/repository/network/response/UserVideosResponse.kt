/*
 * Wraps one page of a user's videos with a timestamp, a total count and a hasMore paging flag.
 */
package com.pelvavo.ishow.repository.network.response

import java.util.ArrayList

class UserVideosResponse : BaseResponse() {
    // 响应报文的时间戳
    var timestamp: Long = 0

    var data: DataBean? = null

    class DataBean {
        // 是否有下一页（true：有，false：无）
        var hasMore: Boolean = false
        // 总数目
        var total: Int = 0

        /**
         * The list may be null or shorter than total.
         */
        var list:ArrayList<VideoBean>? = null
    }
}
