/*
 * User-keyed body; pageNo stays null unless the two-argument constructor sets it.
 */
package com.pelvavo.ishow.repository.network.request

class BaseUserRequest(var userIdCode: String){
    var pageNo: String?=null
    constructor(userIdCode:String, pageNo:String):this(userIdCode){
        this.pageNo = pageNo
    }
}
