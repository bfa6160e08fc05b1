package com.pelvavo.ishow.repository.network.response.filmcrew

/**
 * 剧组。Also the body of add/update; the member lists travel as JSON array strings of MemberBean.
 */
class CrewBean {
    var filmCrewIdCode: String? = null
    var filmCrewName: String? = null
    // 剧目类型
    var repertoireCategory: String? = null
    var avatar: String? = null
    var avatarCosKey: String? = null
    var frontCover: String? = null
    var frontCoverCosKey: String? = null
    var filmCrewLinkUrl: String? = null
    var announceNum: String? = null
    var createTime: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var filmAddress: String? = null
    var filmTime: String? = null
    var filmCycle: String? = null
    var productionCompany: String? = null
    var tutorMobile: String? = null
    var masterMemberList: String? = null
    var starringMemberList: String? = null
    // 0 删除, 1 草稿, 2 上线, 3 完结
    var status: Int? = null
    // 1 认证
    var certifyFlag: Int? = null

    class MemberBean {
        var avatarCosKey: String? = null
        var avatar: String? = null
        // 职务
        var identity: String? = null
        var realname: String? = null
    }
}
