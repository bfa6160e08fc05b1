/*
 * Holds one page of a user's fans. Each UserFansBean carries an id, nickname, avatar and the
 * hasFollowed flag.
 */
package com.pelvavo.ishow.repository.network.response

import java.util.ArrayList

/**
 * 用户的粉丝（分页）
 */
class UserFansResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        var hasMore: Boolean = false
        var list: ArrayList<UserFansBean>? = null

        class UserFansBean {
            var userIdCode: String? = null
            var nickname: String? = null
            var avatar: String? = null
            /**
             * False unless set.
             */
            var hasFollowed: Boolean = false
        }
    }
}
