/*
 * Carries two actor lists for a crew, the recommended and the invited, which share the
 * CrewActorBean shape.
 */
package com.pelvavo.ishow.repository.network.response.filmcrew

import com.pelvavo.ishow.repository.network.response.BaseResponse
import java.io.Serializable
import java.util.ArrayList

/**
 * 剧组的推荐演员与已邀请演员
 */
class CrewActorListResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        /**
         * Each list is null when never set, which is not the same as empty.
         */
        var recommendActorList: ArrayList<CrewActorBean>? = null
        var invitedActorList: ArrayList<CrewActorBean>? = null

        /**
         * Serializable, so an actor can be put into an Intent or Bundle.
         */
        class CrewActorBean : Serializable {
            var userIdCode: String? = null
            var nickname: String? = null
            var avatar: String? = null
            // 上传作业数
            var uploadVideoNum: String? = null
            // 通过作业数
            var passVideoNum: String? = null
        }
    }
}
