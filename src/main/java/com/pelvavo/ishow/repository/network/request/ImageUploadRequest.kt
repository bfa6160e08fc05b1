/*
 * Pairs a local file path with an upload type code, which the TYPE_* constants define as 1 to 4
 * for user or crew avatars and covers.
 */
package com.pelvavo.ishow.repository.network.request

/**
 * 图片上传请求
 */
class ImageUploadRequest(
    var path: String,
    // 上传文件的类型（1-用户头像，2-剧组头像，3-剧组封面 4-用户封面）
    var type: Int
) {
    companion object {
        // 1-用户头像
        const val TYPE_USER_AVATAR: Int = 1

        // 2-剧组头像
        const val TYPE_CREW_AVATAR: Int = 2

        // 3-剧组封面
        const val TYPE_CREW_COVER: Int = 3

        // 4-用户封面
        const val TYPE_USER_COVER: Int = 4
    }
}
