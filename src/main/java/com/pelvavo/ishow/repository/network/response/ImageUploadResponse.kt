/*
 * Wraps an image upload reply whose nullable data pairs the image key with its URL.
 */
package com.pelvavo.ishow.repository.network.response

class ImageUploadResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        // 图片主键
        var imageCosKey: String? = null
        // 图片地址
        var imageUrl: String? = null
    }
}
