/*
 * Carries a nullable list of actor profiles under data.list, and each ActorBean holds only
 * strings.
 */
package com.pelvavo.ishow.repository.network.response.actorcenter

import com.pelvavo.ishow.repository.network.response.BaseResponse

import java.util.ArrayList

class ActorListResponse : BaseResponse() {
    var data: Data? = null

    class Data {
        var list: ArrayList<ActorBean>? = null
    }

    class ActorBean {
        var userIdCode: String? = null
        var nickname: String? = null
        var avatar: String? = null
        /**
         * Height and weight are strings, so no unit or numeric form is imposed here.
         */
        var height: String? = null
        var weight: String? = null
        var frontCover: String? = null
    }
}
