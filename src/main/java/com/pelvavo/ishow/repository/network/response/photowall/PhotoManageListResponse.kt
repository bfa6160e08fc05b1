/*
 * Carries a flat, ungrouped photo list for management; total and hasMore fall back to 0 and false
 * when no value is set.
 */
package com.pelvavo.ishow.repository.network.response.photowall

import com.pelvavo.ishow.repository.network.response.BaseResponse

/**
 * @description 相册管理列表
 */
class PhotoManageListResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {

        var total = 0

        var hasMore = false

        var list: ArrayList<PhotoBean>? = null
    }
}
