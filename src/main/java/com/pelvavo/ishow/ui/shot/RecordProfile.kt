/*
 * Constants for short-video recording: directories under a storage root, each starting with a
 * slash, and the allowed clip length, 10 000 to 60 000 milliseconds.
 */
package com.pelvavo.ishow.ui.shot

/**
 * 短视频录制涉及文件路径信息
 */
object RecordProfile {

    /**
     * Holds a key name rather than a directory.
     */
    const val VIDEO_EDITER_PATH = "key_video_editer_path"

    const val OUTPUT_DIR_NAME = "/.binshuicache/.nomedia/record"
    const val DIR_EXPORT = "/.binshuicache/.nomedia/export/"
    const val DIR_CUT = "/.binshuicache/.nomedia/cut/"
    const val DIR_MUSIC = "/.binshuicache/.nomedia/music/" // 录制使用的音乐文件夹
    const val DIR_PUBLISH = "/.binshuicache/.nomedia/publish/"
    const val DIR_COVER = "/.binshuicache/.nomedia/cover/"

    // 录制最短时间 单位毫秒
    const val DURATION_MIN = 10 * 1000

    // 录制最长时间
    const val DURATION_MAX = 60 * 1000
}
