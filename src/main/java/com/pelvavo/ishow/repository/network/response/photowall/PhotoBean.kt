package com.pelvavo.ishow.repository.network.response.photowall

import java.io.Serializable

/**
 * @description 相册item
 */
class PhotoBean : Serializable {

    /**
     * 图片ID
     */
    var userImageIdCode: String? = null

    /**
     * 缩略图
     */
    var smallImageUrl: String? = null

    /**
     * 中图
     */
    var middleImageUrl: String? = null

    /**
     * 大图
     */
    var bigImageUrl: String? = null

    /**
     * 图片大小
     */
    var size: Long? = null

    /**
     * 是否选中
     */
    var checked = false

    /**
     * 选中的序列
     */
    var checkIndex = 0
}
