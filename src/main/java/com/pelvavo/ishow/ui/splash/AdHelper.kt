/*
 * Fetches advertising data and keeps it for the splash screen. The splash ad is turned into JSON
 * and stored in shared preferences under one key, so a later launch can read it back. The crew ad
 * list lives only in memory on the single instance. Both fetches ignore failures, which leaves any
 * earlier cached value in place. getCachedAd returns null until some fetchSplashAd has stored a
 * response, and getAdList returns null until fetchAdList has succeeded.
 */
package com.pelvavo.ishow.ui.splash

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.SharedPreferencesHelper
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.manager.RepoAd
import com.pelvavo.ishow.repository.network.request.filmcrew.AdListRequest
import com.pelvavo.ishow.repository.network.response.ad.SplashAdResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.AdListResponse

class AdHelper {

    private val FILE_NAME = "AdPref"

    private val KEY_SPLASH_AD = "KeySplashAd"

    private var prefHelper = SharedPreferencesHelper(ShowApplication.getApplication() as Context, FILE_NAME)

    fun fetchSplashAd() {
        RepoAd.getInstance().splashAd(object : RepoAd.RequestListener<SplashAdResponse> {
            override fun onSuccess(resp: SplashAdResponse) {
                // getCachedAd expects this stored value back as a String, which it parses into
                // SplashAdResponse.
                val obj = JSONObject.toJSON(resp)
                prefHelper.put(KEY_SPLASH_AD, obj)
            }

            override fun onFailure(code: Int, msg: String) {
            }
        })
    }

    fun getCachedAd(): SplashAdResponse? {
        // The empty default stands for no stored ad, and the cast assumes whatever was stored
        // reads back as a String.
        val prefAd = prefHelper.getSharedPreference(KEY_SPLASH_AD, "") as String
        if (!TextUtils.isEmpty(prefAd)) {
            return JSONObject.parseObject(prefAd, SplashAdResponse::class.java)
        }
        return null
    }

    private var adList: ArrayList<AdListResponse.DataBean.AdBean>? = null

    fun getAdList(): ArrayList<AdListResponse.DataBean.AdBean>? {
        return adList
    }

    fun fetchAdList() {
        Repo.getInstance().crewAdList(AdListRequest("1"),
                object : Repo.RequestListener<AdListResponse> {
                    override fun onSuccess(data: AdListResponse) {
                        // Only a non-null list replaces adList, so a response without data keeps
                        // the earlier list.
                        data.data?.list?.let {
                            adList = it
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {

                    }

                })
    }

    companion object {
        private var instance: AdHelper? = null

        /**
         * Synchronized because SplashActivity calls it both from a network thread and from the
         * main thread, and both must get the same instance.
         */
        @Synchronized
        fun getInstance(): AdHelper {
            if (instance == null) {
                instance = AdHelper()
            }
            return instance!!
        }
    }
}
