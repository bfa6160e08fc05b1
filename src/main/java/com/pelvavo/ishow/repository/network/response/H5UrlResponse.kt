/*
 * Holds the web page addresses the server sends for screens in the app. The response carries a
 * timestamp and a nullable UrlBean, and each address in it is a nullable string.
 */
package com.pelvavo.ishow.repository.network.response

class H5UrlResponse : BaseResponse() {
    // 响应报文的时间戳
    var timestamp: Long = 0
    /**
     * This stays null unless set, so callers must check it before reading any address.
     */
    var data: UrlBean? = null

    class UrlBean {
        // 首页--查询页面热点
        var searchIndexUrl: String? = null
        // 首页--查询页面音乐搜索
        var searchMusicUrl: String? = null
        // 首页--查询页面通告搜索
        var searchAnnounceUrl: String? = null
        // 首页--通告列表web
        var announceListUrl: String? = null
        // 首页--通告详情web
        var announceDetailUrl: String? = null
        // 首页--新闻列表
        var newsListUrl: String? = null
        // 我的（设置）--个人中心
        var settingIndexUrl: String? = null
        // 黑名单设置
        var settingBlacklistUrl: String? = null
        // 举报
        var reportUrl: String? = null
        // 打分排行榜
        var scoreRankUrl: String? = null
        // 隐私协议web
        var privacyProtocolUrl: String? = null
        // 导演认证
        var authenticateDirectorUrl: String? = null
    }

}
