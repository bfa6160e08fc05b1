/*
 * Holds the ad slots. Each AdBean has a title, an image, a link wrapped in LinkParamBean and the
 * places where it may show.
 */
package com.pelvavo.ishow.repository.network.response.filmcrew

import com.pelvavo.ishow.repository.network.response.BaseResponse
import java.util.ArrayList

/**
 * App 内广告位列表
 */
class AdListResponse : BaseResponse() {
    var data: DataBean? = null

    class DataBean {
        var list: ArrayList<AdBean>? = null

        class AdBean {
            var title: String? = null
            var imageUrl: String? = null
            /**
             * The link is nested, so reaching linkUrl takes two null checks.
             */
            var linkParam: LinkParamBean? = null
            // 展示位置，例如 2 为个人主页
            var locationList: List<Int>? = null

            class LinkParamBean {
                var linkUrl: String? = null
            }
        }
    }
}
