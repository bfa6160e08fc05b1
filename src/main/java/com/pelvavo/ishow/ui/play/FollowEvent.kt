/*
 * Event that carries a user's code and whether that user is now followed.
 */
package com.pelvavo.ishow.ui.play

class FollowEvent(
    var userIdCode: String,
    var hasFollowed: Boolean = true
)
