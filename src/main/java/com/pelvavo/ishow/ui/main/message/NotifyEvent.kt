package com.pelvavo.ishow.ui.main.message

/**
 * Posted for a new IM message (isImMessage, from, body and the sender's userIdCode, nickName,
 * avatar) or a push (pushType).
 */
class NotifyEvent {
    var isImMessage: Boolean = false
    var needRefresh: Boolean = false
    var from: String? = null
    var body: String? = null
    var userIdCode: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var pushType: String? = null
    var hasUnread: Boolean = false
}
