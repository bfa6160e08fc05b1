/*
 * Carries a paged photo list in which photos come grouped under a publishTime string, and each
 * group holds PhotoBean entries; every field is nullable, so callers must handle missing parts.
 */
package com.pelvavo.ishow.repository.network.response.photowall

import com.pelvavo.ishow.repository.network.response.BaseResponse

/**
 * @description 相册列表
 */
class PhotoListResponse : BaseResponse() {

    var data: Data? = null

    class Data {

        var total: Int? = null
        var hasMore: Boolean? = null

        var list: ArrayList<PhotoGroupBean>? = null

        class PhotoGroupBean {

            /**
             * 日期
             */
            var publishTime: String? = null

            /**
             * 照片列表
             */
            var imageList: ArrayList<PhotoBean>? = null
        }
    }
}
