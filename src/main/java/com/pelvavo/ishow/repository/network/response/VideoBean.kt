/*
 * Holds one video's playback, author, interaction-state, linked music, announcement, ad, film crew
 * and draft fields as a mutable holder. It is Serializable, so a whole instance can be written
 * with Java serialization, and VideoDetailResponse and VideoListResponse both carry it.
 */
package com.pelvavo.ishow.repository.network.response

import com.pelvavo.ishow.repository.local.draft.DraftInfo

import java.io.Serializable

/**
 * Java serialization also writes draftInfo, so a non-null DraftInfo must itself be Serializable or
 * writing the bean fails.
 */
class VideoBean : Serializable {
    var userIdCode: String? = null
    var videoIdCode: String? = null
    var videoLabel: String? = null
    var title: String? = null
    var videoPlayUrl: String? = null
    var linkUrl: String? = null
    var shareUrl: String? = null
    var reportUrl: String? = null
    var userNickname: String? = null
    var userAvatar: String? = null
    var videoFrontCover: String? = null
    var videoFirstFrameCover: String? = null
    var commentNum //评论数
            = 0
    var likeNum //点赞数
            = 0
    var hasLiked = false
    var hasFollowed = false
    var hasCollected = false
    var hasOptioned = false
    var musicIdCode: String? = null
    var musicTitle: String? = null
    var musicDetailUrl: String? = null
    var announceIdCode: String? = null
    var announceTitle: String? = null
    var announceDetailUrl: String? = null
    var adIdCode: String? = null
    /**
     * These nullable Ints, unlike the counters, keep "not set" apart from zero.
     */
    var adFlag: Int? = null
    var filmCrewIdCode: String? = null
    var filmCrewName: String? = null
    var vodTabType: Int? = null
    var isDraftValid = true
    var checkStatus: String? = null
    var isDraft = false
    var reviewStatus = 0
    var draftInfo: DraftInfo? = null
}
