package com.pelvavo.ishow.repository.network.response.filmcrew

/**
 * 通告。Also the body of add/update; an empty announceIdCode means a new one.
 */
class AnnounceBean {
    var announceIdCode: String? = null
    var filmCrewIdCode: String? = null
    var title: String? = null
    var uploadVideoNum: String? = null
    var createTime: String? = null
    // yyyy-MM-dd
    var startTime: String? = null
    var endTime: String? = null
    // "0" 不限, "1" 男, "2" 女
    var sex: String? = null
    var description: String? = null
    var characterDescription: String? = null
    var dialogue: String? = null
    var sampleVideoIdCode: String? = null
    var sampleVideoFrontCover: String? = null
}
