/*
 * Carries one splash ad under data, offering images at two aspect ratios and a link.
 */
package com.pelvavo.ishow.repository.network.response.ad

import com.pelvavo.ishow.repository.network.response.BaseResponse

class SplashAdResponse : BaseResponse() {
    var data:SplashAdBean?=null

    class SplashAdBean{
        var adIdCode:String?=null
        var image43Url: String? = null
        var image169Url: String? = null
        /**
         * Duration is text and needs parsing before it can be used as a number.
         */
        var duration: String? = null
        var linkUrl:String?=null
    }
}
