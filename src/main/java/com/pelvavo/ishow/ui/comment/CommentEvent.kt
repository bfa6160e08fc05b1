package com.pelvavo.ishow.ui.comment

/**
 * Posted after a comment was sent; objType "1" is a video.
 */
class CommentEvent {
    var content: String? = null
    var objIdCode: String? = null
    var objType: String? = null
    var commentIdCode: String? = null
    var success: Boolean = false
}
