/*
 * Body for reporting an ad event, with duration defaulting to the string "0".
 */
package com.pelvavo.ishow.repository.network.request

class AdStatRequest(
    var adIdCode: String,
    var duration: String = "0",
    var type: String
)

/**
 * 广告曝光
 */
const val AD_STAT_EXPOSURE = 1

/**
 * 广告点击
 */
const val AD_STAT_CLICK = 2
