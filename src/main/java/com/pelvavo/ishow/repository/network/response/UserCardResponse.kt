/*
 * Wraps a user's profile card, which holds body measurements and free-text career details and can
 * be written with Java serialization.
 */
package com.pelvavo.ishow.repository.network.response

import java.io.Serializable

class UserCardResponse : BaseResponse() {
    var data: UserCardBean? = null

    class UserCardBean : Serializable {
        /**
         * The measurements default to 0, so a zero can't be told apart from a missing value.
         */
        var height: Int = 0
        var weight: Int = 0
        var bust: Int = 0
        var waist: Int = 0
        var hip: Int = 0
        //表演经历
        var actingExperience: String? = null
        //从事行业
        var career: String? = null
        //重要成就
        var majorAchievement: String? = null
    }
}
