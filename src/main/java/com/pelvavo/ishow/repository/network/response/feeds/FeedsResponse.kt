/*
 * Models a feed page. DataBean holds a total, a more-pages flag and the entries. Each FeedsBean
 * describes one action by a user, with counts, like state and a new flag. Its ExtBean groups
 * video, announcement, image and mentioned-user fields, and every one of them is nullable.
 * AtUserBean gives each mentioned user's id, name and avatar.
 */
package com.pelvavo.ishow.repository.network.response.feeds

import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.photowall.PhotoBean

import java.util.ArrayList

class FeedsResponse : BaseResponse() {
    var data: DataBean?=null

    class DataBean {
        var total:Int?=null
        /**
         * hasMore is a nullable Boolean, so callers must handle null separately from false when
         * deciding whether to load more.
         */
        var hasMore:Boolean?=null
        var list: ArrayList<FeedsBean>?=null

        class FeedsBean {
            var feedIdCode: String? = null
            var action: String? = null
            var commentNum //评论数
                    = 0
            var likeNum //点赞数
                    = 0
            var isHasLiked = false
            var userIdCode: String? = null
            var userNickname: String? = null
            var userAvatar: String? = null
            var title: String? = null
            var publishTime: String? = null
            var isNew: Boolean = false
            var ext: ExtBean?=null

            class ExtBean {
                //videoIdCode：视频idcode
                //playUrl：视频链接
                //firstFrameCover：首帧封面
                //description：描述
                //atUserList：@好友
                var videoIdCode: String? = null
                var playUrl: String? = null
                var firstFrameCover: String? = null
                var description: String? = null
                var announceIdCode: String? = null
                var announceTitle: String? = null
                var announceDetailUrl: String? = null
                var endTime: String? = null
                /**
                 * imageList and atUserList are separate nullable lists, and an absent list is null
                 * rather than empty.
                 */
                var imageList: ArrayList<PhotoBean>? = null
                var atUserList: ArrayList<AtUserBean>? = null

                class AtUserBean {
                    var userIdCode: String? = null
                    var userNickname: String? = null
                    var userAvatar: String? = null
                }
            }
        }
    }
}
