/*
 * Models a user's basic profile reply, which wraps a nullable UserBasicBean that can be written
 * with Java serialization. Most fields are nullable strings, counts included, so they must be
 * parsed before any arithmetic. The birth date parts fill in defaults when they are read.
 */
package com.pelvavo.ishow.repository.network.response

import android.text.TextUtils
import java.io.Serializable

class UserBasicResponse : BaseResponse() {
    var data: UserBasicBean? = null

    class UserBasicBean : Serializable {
        //用户类型 0与秀 1 个人 2 公司
        var userType: Int = 0
        // userIdCode
        var userIdCode: String? = null
        //IM userId
        var imUserId: String? = null
        //昵称
        var nickname: String? = null
        //真实姓名
        var realname: String? = null
        //头像
        var avatar: String? = null
        //头像主键
        var avatarCosKey: String? = null
        var userId: String? = null
        //签名
        var signature: String? = null
        //出生年月日，为空时默认 1970-1-1
        var year: String? = null
        get() {
            // Reading an empty or null year stores "1970" in the field and returns it, so the
            // default sticks: after year = "" the next read, and every later one, gives "1970".
            if (TextUtils.isEmpty(field)){
                field = "1970"
            }
            return field
        }
        var month: String? = null
        get() {
            // Month gets the same read-time default as year, so an empty month becomes "1" and a
            // missing date reads as 1970-1-1 once all three parts are read.
            if (TextUtils.isEmpty(field)){
                field = "1"
            }
            return field
        }
        var day: String? = null
        get() {
            // Day defaults to "1" the same way. Because only the getters write the default, a
            // field that was never read keeps its raw value when serialized.
            if (TextUtils.isEmpty(field)){
                field = "1"
            }
            return field
        }
        //点赞过的视频数
        var likeVideoNum: String? = null
        //被点赞数
        var beLikeNum: String? = null
        //粉丝数
        var fansNum: String? = null
        //关注数
        var followNum: String? = null
        //收藏数量
        var collectNum: String? = null
        //发布视频数量
        var videoNum: String? = null
        //发布通告数
        var announceVideoNum: String? = null
        //发布通告履历数量
        var announceResumeVideoNum: String? = null
        //履历视频数
        var resumeVideoNum: String? = null
        //性别(F：女性，M：男性)
        var sex: String? = null
        //是否关注 true：关注了该id
        var hasFollowed: Boolean = false
        //是否绑定手机号
        var hasMobileBound: Boolean = false
        //举报url
        var reportUrl: String? = null
        //二维码链接
        var qrCodeUrl: String? = null
        //分享链接
        var shareUrl: String? = null
        // 地区id
        var areaId: String? = null
        // 地区名称
        var areaName: String? = null
        // 是否拉黑
        var hasBlacked: Boolean = false
        // 是否被拉黑
        var hasBeenBlacked: Boolean = false
        // 封面
        var frontCover: String? = null
        // 封面COS
        var frontCoverCosKey: String? = null

        // 打分
        var hotNum: Int? = null
        /**
         * These scoring values are nullable Ints, so an absent value stays null rather than
         * becoming 0.
         */
        var maxHotNum: Int? = null
        var professionNum: Int? = null
        var maxProfessionNum: Int? = null
        var goldNum: Int? = null
        var completePercent: String? = null
        //是否认证导演（0：默认用户，1：认证用户）
        var filmCrewPublisherFlag: Int? = null
        var imFlag: Int? = null
    }
}
