/*
 * Sends video-play statistics through RepoStat and keeps failed reports in a queue saved as a JSON
 * array in shared preferences, so the queue survives restarts. The queue is loaded once when the
 * singleton is built. Each failure appends to it and rewrites it. Each success removes the
 * matching entry and resends the head of the queue, draining it one request per round trip.
 */
package com.pelvavo.ishow.repository.analytics

import android.text.TextUtils
import android.util.Log
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.SharedPreferencesHelper
import com.pelvavo.ishow.repository.manager.RepoStat
import com.pelvavo.ishow.repository.network.request.stat.StatVideoRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.util.LLog

class AnalyticManager private constructor() {
    private val FILE_NAME = "analytic_stat_video"
    private val KEY = "video_play_list"
    /**
     * Pending reports in retry order; it is replaced once by load() and rewritten in full by
     * write() after each change.
     */
    private var list = ArrayList<StatVideoRequest>()
    private val prefHelper = SharedPreferencesHelper(
        ShowApplication.getApplication(),
        FILE_NAME
    )

    companion object {
        private var instance: AnalyticManager? = null
        fun getInstance(): AnalyticManager {
            if (instance == null) {
                instance = AnalyticManager()
            }
            return instance!!
        }
    }

    private fun log(msg: String) {
        LLog.d("AnalyticManager", msg)
    }

    init {
        val history = load()
        if (null != history) {
            list = history
        }
    }

    fun stat(req: StatVideoRequest) {
        log(req.videoIdCode + "-------" + req.duration + "----" + req.playedTime+"----"+Log.getStackTraceString(Throwable()))
        // Elvis binds tighter than the comparison, so only a playedTime above zero is sent; zero
        // or negative values are dropped without being queued.
        if (req?.playedTime ?: -1 > 0) {
            RepoStat.getInstance().statVideo(req, object : RepoStat.RequestListener<BaseResponse> {
                override fun onFailure(code: Int, msg: String) {
                    // The identity check keeps a queued request that fails again from being added
                    // twice.
                    if (list.none { it === req }) {
                        list.add(req)
                        write()
                    }
                }

                override fun onSuccess(data: BaseResponse) {
                    // Entries are matched by timestamp rather than identity because a reloaded
                    // entry is a new object; break ends the loop right after the removal.
                    for (i in list) {
                        if (req.timestamp == i.timestamp) {
                            list.remove(i)
                            write()
                            break
                        }
                    }

                    // Calling stat again resends the oldest pending entry; the chain stops when a
                    // send fails or the queue is empty.
                    if (list.size > 0) {
                        val r = list[0]
                        stat(r)
                    }
                }
            })
        }
    }

    private fun write() {
        val obj = JSONObject.toJSON(list)
        prefHelper.put(KEY, obj)
    }

    private fun load(): ArrayList<StatVideoRequest>? {
        val str = prefHelper.getSharedPreference(KEY, "") as String
        if (!TextUtils.isEmpty(str)) {
            val list = JSONArray.parseArray(str, StatVideoRequest::class.java) as ArrayList<StatVideoRequest>
            // Walks backward so removeAt does not shift indices still to be visited; entries with
            // playedTime 0 are discarded on load.
            for (i in list.size - 1 downTo 0) {
                if (list[i].playedTime == 0) {
                    list.removeAt(i)
                }
            }
            return list
        } else {
            return null
        }
    }
}
