/*
 * Wraps the user-center preference, one nullable default tag type where null means no value.
 */
package com.pelvavo.ishow.repository.network.response

class UserCenterPrefResp : BaseResponse() {
    var data:Data? = null

    class Data {
        /**
         * 默认标签页权重
         * 权重 0：被赞、1：视频、2：履历视频、3：通告视频、4：收藏视频、5：点赞视频、6: 角色库、7：资讯
         */
        var defaultIndexTagType:Int? = null
    }
}
