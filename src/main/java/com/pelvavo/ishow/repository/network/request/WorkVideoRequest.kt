package com.pelvavo.ishow.repository.network.request

/**
用户ID编码	userIdCode	String	
当前请求页码	pageNo	String	
作品值	category	String	[见 CATEGORY_*]
 */
class WorkVideoRequest (var userIdCode:String, var category:String?, var pageNo:String){
    companion object{
        const val CATEGORY_FREE = "1"
        const val CATEGORY_ANNOUNCE = "2"
        const val CATEGORY_BRIEF = "3"
        const val CATEGORY_SCREEN_TEST = "4"
    }
}
