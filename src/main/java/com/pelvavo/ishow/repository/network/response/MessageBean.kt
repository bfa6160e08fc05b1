package com.pelvavo.ishow.repository.network.response

/**
 * Fields mirror the JSON sample in the doc comment below. Strings start as null, booleans as false
 * and ints as 0, so an absent value cannot be told apart from a sent false or 0.
 */
class MessageBean {
    /**
     * "imUserId": "string",
     * "userIdCode": "string",
     * "avatar": "string",
     * "nickname": "string",
     * "fromHuanxin": true,
     * "messageType": "string",
     * "messageIdCode": "string",
     * "title": "string",
     * "publishTime": "string",
     * "parentObjectIdCode": "string",
     * "parentObjectType": 0,
     * "hasRead": true,
     * "companyUserIdCode": "string",
     * "companyImUserId": "string",
     * "companyAvatar": "string",
     * "companyNickname": "string",
     * "ext": {
     * "receiveStatus": 0,
     * "isSelf": true,
     * "hasFollowed": true,
     * "receiveTime": "string",
     * "extObjectIdCode": "string",
     * "extObjectType": 0,
     * "url": "string"
     * }
     */
    var imUserId: String? = null
    var userIdCode: String? = null
    var avatar: String? = null
    var nickname: String? = null
    var fromHuanxin: Boolean = false
    var messageType: String? = null
    var messageIdCode: String? = null
    var title: String? = null
    var publishTime: String? = null
    var parentObjectIdCode: String? = null
    var parentObjectType: Int = 0
    var hasRead: Boolean = false
    var companyUserIdCode: String? = null
    var companyImUserId: String? = null
    var companyAvatar: String? = null
    var companyNickname: String? = null
    /**
     * Extra details are optional; ext stays null when the message carries none.
     */
    var ext: ExtBean? = null

    class ExtBean {
        /**
         * "receiveStatus": 0,
         * "isSelf": true,
         * "hasFollowed": true,
         * "receiveTime": "string",
         * "extObjectIdCode": "string",
         * "extObjectType": 0,
         * "url": "string"
         */

        var receiveStatus: Int = 0
        var isSelf: Boolean = false
        var hasFollowed: Boolean = false
        var receiveTime: String? = null
        var extObjectIdCode: String? = null
        var extObjectType: Int = 0
        var url: String? = null
        /**
         * This field is not in the JSON sample above, yet it is read the same way and stays null
         * if absent.
         */
        var frontCover: String? = null
    }
}
