/*
 * Lists the latest crew notices; each NoticeBean holds a single nullable text line.
 */
package com.pelvavo.ishow.repository.network.response.filmcrew

import com.pelvavo.ishow.repository.network.response.BaseResponse
import java.util.ArrayList

/**
 * 剧组最新公告（滚动文字）
 */
class NoticeListResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        var list: ArrayList<NoticeBean>? = null

        class NoticeBean {
            var notice: String? = null
        }
    }
}
