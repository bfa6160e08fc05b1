/*
 * Serializable holder of the videos and request settings that PlayListFragment receives through
 * its arguments bundle.
 */
package com.pelvavo.ishow.ui.play.list

import com.pelvavo.ishow.repository.network.response.VideoBean

import java.io.Serializable

class PlayListInfo: Serializable {
    var videoArr: ArrayList<VideoBean>? = null
    var restUrl: String? = null
    var specifiedParamDict: String? = null
    var specifiedRow: Int = 0
    var specifiedFrom: String? = null
    var specifiedPageNum: Int = 0

}
