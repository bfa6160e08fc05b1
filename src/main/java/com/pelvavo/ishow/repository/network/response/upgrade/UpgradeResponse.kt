/*
 * Wraps the upgrade answer in a nullable VersionBean. The VersionBean is Serializable, so it can
 * be serialized as one object, and its toString prints all four fields.
 */
package com.pelvavo.ishow.repository.network.response.upgrade

import com.pelvavo.ishow.repository.network.response.BaseResponse
import java.io.Serializable

/**
 * @description 获取升级响应
 */
class UpgradeResponse: BaseResponse() {

    var data: VersionBean?=null

    class VersionBean : Serializable{

        /**
         * 版本号
         */
        var version:String?=null

        /**
         * 版本描述
         */
        var versionInfo: String?=null

        /**
         * 强制升级的标识
         */
        var forceUpdateFlag: Int?=null

        /**
         * 下载apk的链接
         */
        var downloadUrl: String?=null

        override fun toString(): String {
            // super.toString() gives the default class name and hash, and the four fields follow
            // on a new line; a null field prints as "null".
            return super.toString() +"\nversion="+version+", versionInfo="+versionInfo+",forceUpdateFlag="+forceUpdateFlag+",downloadUrl="+downloadUrl+" "
        }
    }
}
