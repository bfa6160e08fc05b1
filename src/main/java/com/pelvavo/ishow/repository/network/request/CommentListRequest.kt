/*
 * Mutable body for listing an object's comments; pageNo defaults to 0, not 1.
 */
package com.pelvavo.ishow.repository.network.request

class CommentListRequest {
    var objectIdCode: String? = null
    var pageNo: Int = 0
    var objectType: String? = null
}
