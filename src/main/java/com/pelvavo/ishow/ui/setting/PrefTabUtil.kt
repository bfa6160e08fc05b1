/*
 * Keeps the user's preferred front-page tab in a shared-preferences file and syncs it with the
 * server. fetchPrefTab asks the remote repository for the stored choice. When the server reports
 * none, it opens the picker dialog and saves the recommend tab locally in the meantime. A
 * film-crew or recommend value is copied locally, and any other value, null included, changes
 * nothing. getPrefTabLocal reads the saved value and falls back to the film-crew tab.
 */
package com.pelvavo.ishow.ui.setting

import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.SharedPreferencesHelper
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.EmptyRequest
import com.pelvavo.ishow.repository.network.response.UserCenterPrefResp

class PrefTabUtil {

    companion object {
        // 用户首选页
        val TAB_INDEX_NOT_SET = 0 // 不设置
        val TAB_INDEX_FILM_CREW = 1 // 影人介绍
        val TAB_INDEX_RECOMMEND = 2 // 推荐

        private val FILE_NAME = "pref_front_page_tab"
        private val KEY_PREF_TAB = "key_pref_tab"

        private var prefHelper: SharedPreferencesHelper =
            SharedPreferencesHelper(ShowApplication.getApplication(), FILE_NAME)

        fun fetchPrefTab(activity: FragmentActivity) {

            val request = EmptyRequest()
            RemoteRepository.getInstance().getUserPref(request,
                object : RemoteRepository.RequestListener<UserCenterPrefResp> {
                    override fun onSuccess(data: UserCenterPrefResp?) {
                        val type = data?.data?.defaultIndexTagType

                        when (type) {
                            TAB_INDEX_NOT_SET -> {
                                PrefTabFragment.show(activity)
                                // Saved at once, so a local value exists even if the user never
                                // taps a choice; a later tap overwrites it.
                                savePrefTabLocal(TAB_INDEX_RECOMMEND)
                            }
                            TAB_INDEX_FILM_CREW, TAB_INDEX_RECOMMEND -> {
                                savePrefTabLocal(type)
                            }
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {}
                }
            )
        }

        fun getPrefTabLocal(): Int {
            return prefHelper.getSharedPreference(KEY_PREF_TAB, TAB_INDEX_FILM_CREW) as Int
        }

        fun savePrefTabLocal(tabIndex: Int?) {
            // A null index falls back to recommend, so savePrefTabLocal(null) stores 2.
            val integer = tabIndex ?: TAB_INDEX_RECOMMEND
            prefHelper.put(KEY_PREF_TAB, integer)
        }
    }
}
