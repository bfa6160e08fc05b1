/*
 * Serializable draft made of a cover path and ordered segment paths. RecordPart is an inner class,
 * so each part needs a DraftInfo to be created.
 */
package com.pelvavo.ishow.repository.local.draft

import java.io.Serializable
import java.util.ArrayList

/**
 * 拍摄草稿：封面与按顺序录制的分段
 */
class DraftInfo : Serializable {
    var coverPath: String? = null
    var partList: ArrayList<RecordPart>? = null

    inner class RecordPart : Serializable {
        var path: String? = null
    }
}
