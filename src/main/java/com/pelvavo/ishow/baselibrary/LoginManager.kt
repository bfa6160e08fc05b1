/*
 * Keeps the signed-in user's ticket, ids, nickname, avatar and chat flag in one preferences file,
 * caching most values in memory after their first read. init must run before any other property or
 * method is used, because the getters and setters dereference prefHelper with !!. Login state
 * comes from whether a non-empty ticket is stored, not from the field set by setLogined. Setters
 * write through to preferences at once, and logout removes only the ticket, so isLogined turns
 * false while the other stored values stay.
 */
package com.pelvavo.ishow.baselibrary

import android.content.Context
import android.text.TextUtils

class LoginManager {

    private var prefHelper: SharedPreferencesHelper? = null
    private var logined = false

    /**
     * Returns "" when logged out; otherwise it loads the stored id once and then serves the cached
     * field.
     */
    var userIdCode: String? = null
        get() = if (isLogined) {
            if (field == null) {
                field = prefHelper!!.getSharedPreference(KEY_USER_ID_CODE, "").toString()
            }
            field
        } else {
            ""
        }
        set(userIdCode) {
            field = userIdCode
            prefHelper!!.put(KEY_USER_ID_CODE, userIdCode)
        }

    var imUserId: String? = null
        get() {
            if (field == null) {
                field = prefHelper!!.getSharedPreference(KEY_IM_USER_ID, "") as String
            }
            return field
        }
        set(imUserId) {
            field = imUserId
            prefHelper!!.put(KEY_IM_USER_ID, imUserId)
        }

    /**
     * Has no in-memory cache: each read goes to preferences and defaults to 0.
     */
    var imFlag: Int
        get() = prefHelper!!.getSharedPreference(KEY_IM_FLAG, 0) as Int
        set(flag) {
            prefHelper!!.put(KEY_IM_FLAG, flag)
        }

    var userNickname: String? = null
        get() {
            if (field == null) {
                field = prefHelper!!.getSharedPreference(KEY_USER_NICKNAME, "") as String
            }
            return field
        }
        set(userNickname) {
            field = userNickname
            prefHelper!!.put(KEY_USER_NICKNAME, userNickname)
        }

    var wxOpenId: String? = null
        get() {
            if (field == null) {
                field = prefHelper!!.getSharedPreference(KEY_WX_OPEN_ID, "") as String
            }
            return field
        }
        set(wxOpenId) {
            field = wxOpenId
            prefHelper!!.put(KEY_WX_OPEN_ID, wxOpenId)
        }

    var avatar: String? = null
        get() {
            if (field == null) {
                field = prefHelper!!.getSharedPreference(KEY_USER_AVATAR, "") as String
            }
            return field
        }
        set(avatarUrl) {
            field = avatarUrl
            // a null value falls back to the stored avatar through the getter
            prefHelper!!.put(KEY_USER_AVATAR, avatar ?: "")
        }

    /**
     * Returns null whenever isLogined is false, even if a ticket was cached earlier, because
     * isLogined rereads preferences each time; after logout, later reads therefore return null.
     */
    var ticket: String? = null
        get() {
            if (!isLogined) {
                return null
            }
            if (field == null) {
                field = prefHelper!!.getSharedPreference(KEY_TICKET, null) as String
            }
            return field
        }
        set(ticket) {
            field = ticket
            prefHelper!!.put(KEY_TICKET, ticket)
        }

    fun init(context: Context) {
        prefHelper = SharedPreferencesHelper(context, PREF_LOGIN_USER)
    }

    fun setLogined(logined: Boolean) {
        this.logined = logined
    }

    /**
     * Returns false before init because prefHelper is still null; after that it needs the ticket
     * key present and its value non-empty.
     */
    val isLogined: Boolean
        get() {
            prefHelper?.let {
                val contain = it.contain(KEY_TICKET)
                return contain && !TextUtils.isEmpty(it.getSharedPreference(KEY_TICKET, "").toString())
            }
            return false
        }

    fun logout() {
        prefHelper!!.remove(KEY_TICKET)
    }

    companion object {

        private val PREF_LOGIN_USER = "file_login_user"
        private val KEY_USER_AVATAR = "key_user_avatar"
        private val KEY_TICKET = "key_ticket"
        private val KEY_USER_ID_CODE = "key_user_id_code"
        private val KEY_IM_USER_ID = "key_im_user_id"
        private val KEY_USER_NICKNAME = "key_user_nickname"
        private val KEY_WX_OPEN_ID = "key_wx_open_id"
        private val KEY_IM_FLAG = "key_im_flag"

        private var sInstance: LoginManager? = null

        /**
         * Creates the instance on the first call and returns that same instance on later calls.
         */
        fun getInstance(): LoginManager {
                if (sInstance == null) {
                    sInstance = LoginManager()
                }
                return sInstance!!
            }
    }
}
