package com.pelvavo.ishow.ui.shot.choose.file

import com.pelvavo.ishow.bean.LocalFileInfo

/**
 * Posted by the file chooser. from is the FROM_* value of the screen that opened it, type is 0 for a
 * video and 1 for a picture.
 */
class FileChosenEvent {
    var from: String? = null
    var type: Int = 0
    var localFileInfo: LocalFileInfo? = null
}
