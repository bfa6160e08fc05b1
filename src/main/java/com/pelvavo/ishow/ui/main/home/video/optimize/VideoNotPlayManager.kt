/*
 * Keeps one list of videos per tab type and saves each list as a JSON array in its own file on
 * external storage. addVideos appends only entries whose adFlag is 0, and removeVideo deletes the
 * first entry with a given id code. Both then rewrite that tab's whole file. loadVideos parses the
 * file back and replaces that tab's list in memory. One lazily created shared instance holds all
 * lists, so a tab's list starts empty in memory until it is loaded.
 */
package com.pelvavo.ishow.ui.main.home.video.optimize

import android.Manifest
import android.os.Environment
import androidx.collection.ArrayMap
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.PermissionHelper
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.util.LLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader

// 管理视屏条目中不能播放的条目
class VideoNotPlayManager {

    companion object {
        private var instance: VideoNotPlayManager? = null
        fun getInstance(): VideoNotPlayManager {
            if (instance == null) {
                instance = VideoNotPlayManager()
            }
            return instance!!
        }
    }

    private fun log(desc:String){
        LLog.d("VideoNotPlayManager",desc)
    }

    private fun getJsonFilePath(tabType: Int):String{
        // Creates the folder if it is missing. The file name is the tab number itself, so tab 2
        // maps to video_no_play/2.
        val dir = "${Environment.getExternalStorageDirectory().path}/.binshuicache/.nomedia/video_no_play"
        val file = File(dir)
        if (!file.exists()){
            file.mkdirs()
        }
        return "$dir/$tabType"
    }

    /**
     * Keyed by tab type. getVideoList fills a slot with an empty list on first use, and loadVideos
     * replaces a slot with the list it reads.
     */
    private val map = ArrayMap<Int,ArrayList<VideoBean>>()

    /**
     * Returns the stored list itself, so any change a caller makes goes straight into the map.
     */
    private fun getVideoList(tabType: Int):ArrayList<VideoBean>{
        var ls = map[tabType]
        if (ls == null){
            ls = ArrayList()
            map[tabType] = ls
        }
        return ls
    }

    /**
     * Without permission only the in-memory list changes. Stream errors are not caught here and
     * reach the caller.
     */
    private fun saveVideos(videoList:ArrayList<VideoBean>,tabType: Int){
        if (!hasWriteFilePermission()){
            return
        }
        val json = JSONObject.toJSON(videoList)
        log("saveVideos()  type=$tabType size=${videoList.size} json=\n$json")

        val fos = FileOutputStream(getJsonFilePath(tabType))
        fos.write(json.toString().toByteArray())
        fos.close()
    }

    fun addVideos(list:ArrayList<VideoBean>,tabType: Int){
        log("addVideos()  type=$tabType size=${list.size}")
        val temp = ArrayList<VideoBean>()
        list.forEach {
            // Keeps entries whose adFlag is exactly 0 and drops those with null or any other
            // value. No check for duplicates is made, so adding the same video twice stores it
            // twice.
            if (it.adFlag != null && it.adFlag!! == 0){
                temp.add(it)
            }
        }
        val videoList = getVideoList(tabType)
        videoList.addAll(temp)
        saveVideos(videoList,tabType)
    }

    fun removeVideo(videoIdCode:String,tabType: Int){
        log("removeVideo()  type=$tabType videoIdCode=$videoIdCode")
        val videoList = getVideoList(tabType)
        val size = videoList.size
        // Only the first matching entry is removed. break ends the loop right after the removal,
        // before any index past the shortened end is read.
        for (index in 0 until size) {
            if (videoIdCode == videoList[index].videoIdCode){
                videoList.removeAt(index)
                break
            }
        }
        // The file is rewritten even when no entry matched.
        saveVideos(videoList,tabType)
    }

    /**
     * Returns null when permission is missing, the file is missing or empty, or the parsed result
     * is not an ArrayList.
     */
    fun loadVideos(tabType: Int):ArrayList<VideoBean>?{
        log("loadVideos() type=$tabType")
        if (!hasReadFilePermission()){
            return null
        }
        val jsonFilePath = getJsonFilePath(tabType)
        val file = File(jsonFilePath)
        if (!file.exists()){
            return null
        }

        val buffer = StringBuilder()
        val fis = InputStreamReader(FileInputStream(file), charset("UTF-8"))
        val bytes = CharArray(1024)
        var count = fis.read(bytes)
        while (count > 0) {
            buffer.append(bytes, 0, count)
            count = fis.read(bytes)
        }
        fis.close()
        if (buffer.isEmpty()){
            return null
        }

        log("loadVideos() json=$buffer")
        val list = JSON.parseArray(buffer.toString(), VideoBean::class.java)
        // The cast below needs an ArrayList, so any other list type returns null.
        if (list !is ArrayList<*>){
            return null
        }
        val x  = list as ArrayList<VideoBean>
        // The loaded list replaces the tab's slot, dropping any in-memory entries for that tab
        // that were not yet saved.
        map[tabType] = x
        return x
    }

    private fun hasWriteFilePermission(): Boolean {
        return PermissionHelper.hasPermission(
                ShowApplication.refTopActivity?.get() ?: ShowApplication.getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun hasReadFilePermission(): Boolean {
        return PermissionHelper.hasPermission(
                ShowApplication.refTopActivity?.get() ?: ShowApplication.getApplication(),
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
}
