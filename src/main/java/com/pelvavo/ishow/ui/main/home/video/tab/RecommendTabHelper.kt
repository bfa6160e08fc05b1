/*
 * Keeps the recommend tab list in a preferences file. fetchTabs asks RepoVideos for the tabs and
 * stores the whole response as JSON under one key, and getCacheTabs later parses that stored value
 * back, drops hidden tabs and falls back to a single built-in tab. Callers share one instance
 * through getInstance. The default given to getSharedPreference is the same one-tab JSON that is
 * used as the fallback.
 */
package com.pelvavo.ishow.ui.main.home.video.tab

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.SharedPreferencesHelper
import com.pelvavo.ishow.repository.manager.RepoVideos
import com.pelvavo.ishow.repository.network.response.videos.RecommendTabResponse

class RecommendTabHelper{

    private val FILE_NAME = "RecommendTabPref"

    private val KEY_TABS = "KeyRecommendTab"

    private var prefHelper: SharedPreferencesHelper


    init {
        prefHelper = SharedPreferencesHelper(ShowApplication.getApplication() as Context, FILE_NAME)

    }

    companion object {
        private var instance: RecommendTabHelper? = null

        /**
         * Creates the instance on first call and returns that same one afterwards; init builds the
         * preferences helper from the application object, so the application must exist before the
         * first call.
         */
        fun getInstance(): RecommendTabHelper {
            if (instance == null) {
                instance = RecommendTabHelper()
            }
            return instance ?: throw NullPointerException()

        }
    }




    fun fetchTabs() {
        RepoVideos.getInstance().fetchRecommendTabs(object : RepoVideos.RequestListener<RecommendTabResponse> {
            override fun onSuccess(data: RecommendTabResponse) {
                val jsonObject = JSONObject.toJSON(data)
                prefHelper.put(KEY_TABS,jsonObject)

            }

            // Failures are ignored, so whatever tabs were stored before stay in place until a
            // later fetch succeeds.
            override fun onFailure(code: Int, msg: String) {

            }
        })

    }


    /**
     * Returns null only when the stored value comes back null; otherwise it returns the visible
     * tabs or the one built-in tab.
     */
    fun getCacheTabs(): ArrayList<RecommendTabResponse.RecommendTabBean>?{
        var result: ArrayList<RecommendTabResponse.RecommendTabBean>? = null
        val tabJson = prefHelper.getSharedPreference(KEY_TABS,
                "{\n" +
                        "  \"errorCode\": 0,\n" +
                        "  \"message\": \"成功\",\n" +
                        "  \"timestamp\": 1569380984677,\n" +
                        "  \"data\": {\n" +
                        "    \"list\": [\n" +
                        "      {\n" +
                            "        \"tabName\": \"试镜海选\",\n" +
                            "        \"tabType\": 2,\n" +
                            "        \"isHidden\": false\n" +
                            "      }\n" +
                            "    ]\n" +
                            "  }\n" +
                            "}")
        if (tabJson != null) {
            // The stored value is turned into text and parsed into the response type; a missing
            // data object or list leaves result null, which the fallback below then covers.
            val response = JSONObject.parseObject(tabJson.toString(), RecommendTabResponse::class.java)
            result = response.data?.list

        }


        // Keeps only tabs whose isHidden is false; for example, a cached list of three tabs with
        // two hidden yields one tab, and three hidden tabs yield an empty list that triggers the
        // fallback.
        if(result != null){
            val filterList = ArrayList<RecommendTabResponse.RecommendTabBean>()
            result.forEach {
                if(!it.isHidden){
                    filterList.add(it)
                }
            }

            result = filterList

        }

        // Fall back to the built-in default tab when the cache has no visible tab
        if(tabJson != null && result.isNullOrEmpty()){
            result = JSONObject.parseObject("{\n" +
                    "  \"errorCode\": 0,\n" +
                    "  \"message\": \"成功\",\n" +
                    "  \"timestamp\": 1569380984677,\n" +
                    "  \"data\": {\n" +
                    "    \"list\": [\n" +
                    "      {\n" +
                           "        \"tabName\": \"试镜海选\",\n" +
                    "        \"tabType\": 2,\n" +
                    "        \"isHidden\": false\n" +
                    "      }\n" +

                    "    ]\n" +
                    "  }\n" +
                    "}",RecommendTabResponse::class.java)?.data?.list

        }


        return result
    }


}
