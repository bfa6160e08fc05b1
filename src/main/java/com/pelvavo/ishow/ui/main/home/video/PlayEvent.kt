/*
 * Mutable holder for a user's id code, avatar and nickname, plus an ad flag that defaults to
 * false.
 */
package com.pelvavo.ishow.ui.main.home.video

class PlayEvent(userIdCode: String?, avatar: String?, nickname: String?, isAd: Boolean = false) {
    var userIdCode: String? = userIdCode
    var avatar: String? = avatar
    var nickname: String? = nickname
    var isAd: Boolean = isAd
}
