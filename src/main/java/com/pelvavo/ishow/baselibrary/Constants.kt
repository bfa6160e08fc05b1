/*
 * Holds app-wide constants: the base addresses of the main, ad and statistics servers, and fixed
 * codes for status, gender, content type, message type, cache paths and request codes. Each host
 * getter passes its own path suffix and an environment default to backend. When the override
 * property is set, that value plus the suffix wins. Otherwise EnvSwitchHelper's isProdEnv picks
 * the production or test constant. The property and environment are read on every call, so a
 * change applies to the next getter call.
 */
package com.pelvavo.ishow.baselibrary

object Constants {

    /**
     * The setting that points the three hosts and WeChat's token host at a server on this machine:
     * the system property ishow.backend, e.g. http://127.0.0.1:8089. Unset, the hosts below are used.
     */
    const val BACKEND_PROPERTY = "ishow.backend"

    fun backend(path: String, default: String): String {
        return System.getProperty(BACKEND_PROPERTY)?.let { it + path } ?: default
    }

    private const val HOST_TEST = "http://192.168.66.189:8081"
    private const val HOST_PROD = "https://app.streamhub.example"

    fun getHost(): String {
        // The main host passes an empty suffix, so an override is returned exactly as set.
        return backend("", if (EnvSwitchHelper.getInstance().isProdEnv()) HOST_PROD else HOST_TEST)
    }

    private const val HOST_AD_TEST = "http://192.168.66.189:8087/ad-server"
    private const val HOST_AD_PROD = "https://ad.streamhub.example"

    fun getHostAd(): String {
        return backend("/ad-server", if (EnvSwitchHelper.getInstance().isProdEnv()) HOST_AD_PROD else HOST_AD_TEST)
    }

    private const val HOST_STAT_TEST = "http://192.168.66.189:8082/data-collect-soa"
    private const val HOST_STAT_PROD = "https://dc.streamhub.example"

    fun getHostStat(): String {
        return backend("/data-collect-soa", if (EnvSwitchHelper.getInstance().isProdEnv()) HOST_STAT_PROD else HOST_STAT_TEST)
    }

    private const val HOST_MOCK = "http://192.168.66.158:36742"

    /**
     * video_status:视频状态：0删除1草稿箱2已发布
     */
    const val CREW_STATUS_DELETED = 0
    const val CREW_STATUS_DRAFT = 1
    const val CREW_STATUS_PUBLISHED = 2
    const val CREW_STATUS_END = 3

    /**
     * 性别：0未知 1男 2女
     */
    const val GENDER_UNKNOWN = "0"
    const val GENDER_MALE = "1"
    const val GENDER_FEMALE = "2"

    /**
     * 资讯类型
     * 1：视频 2:音乐 3:大咖播报 4：最新消息 5:用户 6：评论 7：回复 8：动态 9：粉丝 10：点赞
     */
    const val TYPE_VIDEO = "1"
    const val TYPE_MUSIC = "2"
    const val TYPE_ANNOUNCE = "3"
    const val TYPE_NEWS = "4"
    const val TYPE_USER = "5"
    const val TYPE_COMMENT = "6"
    const val TYPE_REPLIES = "7"
    const val TYPE_FEED = "8"
    const val TYPE_FANS = "9"
    const val TYPE_LIKE = "10"
    /**
     * banner跳转链接类型
     */
    const val URL_TYPE_ANNOUNCE = "announce"
    const val URL_TYPE_RANK = "rank"
    /**
     * 消息类型
     * 1:系统消息 2:粉丝 3:评论 4:点赞 5:im 6.剧组
     */
    const val MSG_TYPE_SYSTEM = "1"
    const val MSG_TYPE_FANS = "2"
    const val MSG_TYPE_COMMENT = "3"
    const val MSG_TYPE_PRAISE = "4"
    const val MSG_TYPE_IM = "5"
    const val MSG_TYPE_FILM_CREW = "6"

    /**
     * 确认入景与拒绝入景的状态
     */
    const val RECEIVE_STATUS_INIT = 0
    const val RECEIVE_STATUS_ACCEPT = 1
    const val RECEIVE_STATUS_REFUSE = 2

    const val URL_BLANK = "about:blank"
    const val URL_PRIVACY = "http://static.streamhub.example/app-server-test/h5/privacy_protocol.html"

    /**
     * Every cache path starts with a slash and nests under the CACHE_DIR root, so the vod JSON and
     * config files sit inside CACHE_DIR_VOD.
     */
    const val CACHE_ITEM_COUNT_MAX = 20
    const val CACHE_DIR = "/.binshuicache/.nomedia"
    const val CACHE_DIR_VIDEO_NO_PLAY = "/.binshuicache/.nomedia/video_no_play"
    const val CACHE_DIR_VOD = "/.binshuicache/.nomedia/txvodcache"
    const val CACHE_DIR_VOD_JSON_FILE = "/.binshuicache/.nomedia/txvodcache/cache.json"
    const val CACHE_DIR_VOD_CONFIG_FILE = "/.binshuicache/.nomedia/txvodcache/tx_cache.xml"

    const val USER_HAS_NO_PUBLISH = 0
    const val USER_HAS_PUBLISH = 1

    /**
     * Check statuses are strings while the video review statuses below are ints with the same
     * numbers, so each comparison must use the matching type.
     */
    const val CHECK_STATUS_INIT = "0"
    const val CHECK_STATUS_PASSED = "1"
    const val CHECK_STATUS_ELIMINATED = "2"

    const val VIDEO_REVIEW_STATUS_INIT = 0
    const val VIDEO_REVIEW_STATUS_PASSED = 1
    const val VIDEO_REVIEW_STATUS_NOT_PASSED = 2

    /**
     * REQ_CODE_PERMISSION is the request code PermissionHelper passes with every runtime
     * permission request, so result handlers match on it.
     */
    const val REQ_CODE_FRAG_RECORD = 1
    const val REQ_CODE_FRAG_VIDEO_CHOOSE = 2
    const val REQ_CODE_CAPTURE = 3
    const val REQ_CODE_PERMISSION = 4
}
