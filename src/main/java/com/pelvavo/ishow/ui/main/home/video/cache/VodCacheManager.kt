/*
 * Keeps a list of at most 20 videos, saves it as a JSON array on external storage, and reads it
 * back with each entry's play URL replaced by the path of its cached local file. addVideo ignores
 * repeated id codes, drops the oldest entry when the list is full, and rewrites the whole file.
 * loadCacheJson first rebuilds the URL-to-file map from an XML index in the same folder, then
 * keeps only the entries whose URL is in that map and whose tab type matches. Without storage
 * permission, nothing is written and loading returns null. The list and the map live in one lazily
 * created shared instance.
 */
package com.pelvavo.ishow.ui.main.home.video.cache

import android.Manifest
import android.os.Environment
import android.util.Xml
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.PermissionHelper
import com.pelvavo.ishow.repository.network.response.VideoBean
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import org.xmlpull.v1.XmlPullParser

/**
 * VOD cache list manager
 */
class VodCacheManager private constructor() {

    companion object {
        private const val TAG = "VodCacheManager"
        private var instance: VodCacheManager? = null
        /**
         * Creates the instance on the first call and returns that same instance on every later
         * call.
         */
        fun getInstance(): VodCacheManager {
            if (instance == null) {
                instance = VodCacheManager()
            }
            return instance!!
        }
    }

    /**
     * Entries are kept in the order they were added. addVideo caps the list at 20, and
     * loadCacheJson replaces it with whatever the JSON file holds.
     */
    private var videoList = ArrayList<VideoBean>(20)

    /**
     * Rebuilt by parseCacheBeanFromXml on each load, and read only by loadCacheJson.
     */
    private var cacheBean = VodCacheBean()

    fun addVideo(bean: VideoBean) {
        var exist = false
        videoList.forEach {
            // A video whose id code is already in the list sets exist, so the list and the file
            // stay unchanged.
            if (bean.videoIdCode == it.videoIdCode) {
                exist = true
                return@forEach
            }
        }
        if (exist) {
            return
        }
        // With 20 entries, index 0 (the oldest) is removed before the append, so after a 21st add
        // the list holds entries 2 to 21.
        if (videoList.size >= 20) {
            videoList.removeAt(0)
        }
        videoList.add(bean)
        // Each accepted add rewrites the full file, not just the new entry.
        saveCacheJson()
    }

    private fun saveCacheJson() {
        if (!hasWriteFilePermission()){
            return
        }
        val json = JSONObject.toJSON(videoList)
        var fos: FileOutputStream? = null
        try {
            // Opening the stream truncates any existing cache.json. Errors from opening or writing
            // are swallowed, so a failed save changes only the in-memory list.
            fos = FileOutputStream(
                    getJsonDir()
            )
            fos.write((json.toString()).toByteArray())
        } catch (e: Exception) {
        } finally {
            // Runs in finally so the stream is released even when write throws.
            fos?.close()
        }
    }

    private fun getJsonDir(): String {
        return "${Environment.getExternalStorageDirectory().path}/.binshuicache/.nomedia/txvodcache/cache.json"
    }

    private fun getVodDir(): String {
        return "${Environment.getExternalStorageDirectory().path}/.binshuicache/.nomedia/txvodcache"
    }

    /**
     * Returns null without read permission or when the JSON file is missing. An empty file also
     * returns null; otherwise the result is a list that may be empty.
     */
    fun loadCacheJson(tabType: Int): ArrayList<VideoBean>? {
        if (!hasReadFilePermission()){
            return null
        }
        // The map must be rebuilt first, because only URLs found in the XML index survive the
        // filter below.
        parseCacheBeanFromXml()
        val jsonFile = File(getJsonDir())
        var newList: ArrayList<VideoBean>? = null
        if (jsonFile.exists()) {
            val buffer = StringBuilder()
            val fis = InputStreamReader(FileInputStream(jsonFile), Charsets.UTF_8)
            val bytes = CharArray(1024)
            var count = fis.read(bytes)
            while (count > 0) {
                buffer.append(String(bytes, 0, count))
                count = fis.read(bytes)
            }
            fis.close()
            if (buffer.isNotEmpty()) {
                // The stored list replaces the in-memory one, so later addVideo calls check
                // against it and append to it.
                videoList = JSON.parseArray(buffer.toString(), VideoBean::class.java) as ArrayList<VideoBean>
                newList = ArrayList()
                // Parsed a second time so that rewriting videoPlayUrl below does not touch the
                // objects in videoList, which keep their remote URLs for the next save.
                JSON.parseArray(buffer.toString(), VideoBean::class.java).forEach {
                    if (cacheBean.map.containsKey(it.videoPlayUrl)) {
                        if (it.vodTabType != null && it.vodTabType!! == tabType){
                            // For example, a URL mapped to a.mp4 becomes the external storage path
                            // followed by /.binshuicache/.nomedia/txvodcache/a.mp4.
                            it.videoPlayUrl = "${getVodDir()}/${cacheBean.map[it.videoPlayUrl]}"
                            newList.add(it)
                        }
                    }
                }
            }
        }
        return newList
    }

    private fun parseCacheBeanFromXml() {
        val file = File("${Environment.getExternalStorageDirectory().path}/.binshuicache/.nomedia/txvodcache/tx_cache.xml")
        // When the XML file is absent, the map from any earlier load is kept as it is.
        if (!file.exists()){
            return
        }
        val inputStream = FileInputStream(file)
        try {

        // url and path hold the latest text read and are not cleared between entries, so a cache
        // element that lacks one tag pairs with the previous value.
        var url: String? = null
        var path: String? = null
        val parser = Xml.newPullParser()   //由android.util.Xml创建一个pull解释器
        parser.setInput(inputStream, "utf-8")           //设置输入流
        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_DOCUMENT -> {
                    // A fresh map at the start of the document discards entries from earlier
                    // loads.
                    cacheBean = VodCacheBean()
                }
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "url" -> {
                            url = parser.nextText()
                        }
                        "path" -> {
                            path = parser.nextText()
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    // Each closing cache tag stores the current url and path pair, so one pair is
                    // expected inside each cache element.
                    if (parser.name == "cache") {
                        cacheBean.map.put(url, path)
                    }
                }
            }
            eventType = parser.next()
        }
        } finally {
            inputStream.close()
        }
    }

    private fun hasWriteFilePermission(): Boolean {
        // The !! throws if no top activity is currently referenced.
        return PermissionHelper.hasPermission(
                ShowApplication.refTopActivity.get()!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun hasReadFilePermission(): Boolean {
        return PermissionHelper.hasPermission(
                ShowApplication.refTopActivity.get()!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
}
