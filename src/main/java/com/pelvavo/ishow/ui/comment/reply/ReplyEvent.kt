package com.pelvavo.ishow.ui.comment.reply

/**
 * Posted when a reply to a comment is sent. Java reads the fields directly.
 */
class ReplyEvent {
    @JvmField
    var commentIdCode: String? = null
    @JvmField
    var content: String? = null
    @JvmField
    var toUserIdCode: String? = null
}
