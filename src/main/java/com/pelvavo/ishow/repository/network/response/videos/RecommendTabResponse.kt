/*
 * Describes the recommended tabs. data.list holds RecommendTabBean entries, each with a name, a
 * nullable type and an isHidden flag that defaults to false, and a nullable timestamp sits beside
 * data.
 */
package com.pelvavo.ishow.repository.network.response.videos

import com.pelvavo.ishow.repository.network.response.BaseResponse

/**
 * @description 推荐Tab
 */
class RecommendTabResponse : BaseResponse() {

    var data: Data? = null

    /**
     * 时间戳
     */
    var timestamp: Long? = null


    class Data {


        var list: ArrayList<RecommendTabBean>? = null
    }

    class RecommendTabBean {

        /**
         * Tab名称
         */
        var tabName: String? = null

        /**
         * Tab类型
         */
        var tabType: Int? = null

        /**
         * 是否隐藏
         */
        var isHidden = false
    }
}
