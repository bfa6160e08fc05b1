/*
 * Builds a unique .mp4 output path inside the record directory on external storage and creates
 * that directory if it is absent. The file name carries an optional prefix and a millisecond
 * timestamp.
 */
package com.pelvavo.ishow.ui.shot

import android.os.Environment
import android.text.TextUtils
import com.pelvavo.ishow.ui.shot.RecordProfile.OUTPUT_DIR_NAME
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object RecordUtil {

    fun getCustomVideoOutputPath() = getCustomVideoOutputPath(null)

    fun getCustomVideoOutputPath(fileNamePrefix: String?): String {
        val current = System.currentTimeMillis()
        val format = SimpleDateFormat("yyyyMMdd_HHmmssSSS")
        val time = format.format(Date(current))

        val customOutputPath =
            (Environment.getExternalStorageDirectory().toString() + File.separator + OUTPUT_DIR_NAME)

        val file = File(customOutputPath)
        if (!file.exists()) {
            file.mkdir()
        }

        // With prefix "cut_", the name is TXUGC_cut_ followed by the yyyyMMdd_HHmmssSSS time; a
        // null or empty prefix leaves just TXUGC_ and the time.
        val outPutFile =
            if (TextUtils.isEmpty(fileNamePrefix)) {
                (customOutputPath + File.separator + "TXUGC_" + time + ".mp4")
            } else {
                (customOutputPath + File.separator + "TXUGC_" + fileNamePrefix + time + ".mp4")
            }
        return outPutFile
    }
}
