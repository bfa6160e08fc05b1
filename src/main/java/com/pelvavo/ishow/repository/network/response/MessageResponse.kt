/*
 * Wraps one page of MessageBean items plus a hasMore flag for further pages.
 */
package com.pelvavo.ishow.repository.network.response

import java.util.ArrayList

class MessageResponse : BaseResponse() {

    var data: DataBean? = null

    class DataBean {
        var list: ArrayList<MessageBean>? = null
        var hasMore: Boolean = false
    }
}
