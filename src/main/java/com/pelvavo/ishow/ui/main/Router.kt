/*
 * Singleton of navigation helpers, each building an explicit Intent for one screen and passing ids
 * or a URL as extras. goShot and goChat check the login state first and open the login screen
 * instead, without resuming the original target afterwards. goLogin takes its context from the
 * application's top-activity reference, so it needs no caller context. goChooseMusic reuses goWeb
 * with a URL from UrlHelper. goCapture is the only helper that starts a screen for a result.
 */
package com.pelvavo.ishow.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.ui.easemob.ChatActivity
import com.pelvavo.ishow.ui.login.LoginActivity
import com.pelvavo.ishow.ui.play.list.PlayListActivity
import com.pelvavo.ishow.ui.play.list.PlayListInfo
import com.pelvavo.ishow.ui.play.single.PlayActivity
import com.pelvavo.ishow.ui.shot.ShotActivity
import com.pelvavo.ishow.ui.user.UserActivity
import com.pelvavo.ishow.ui.web.WebViewActivity
import io.github.xudaojie.qrcodelib.CaptureActivity
import java.io.Serializable

object Router {
    fun goNews(context: Context, newsId: String) {}
    /**
     * A null url is still put as the "url" extra. No FLAG_ACTIVITY_NEW_TASK is added, so the
     * context passed in is expected to be an Activity.
     */
    fun goWeb(context: Context, url: String?) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

    /**
     * type defaults to 0. When not logged in, only the login screen opens and ShotActivity is not
     * started.
     */
    fun goShot(context: Context, type: Int = 0) {
        if (!LoginManager.getInstance().isLogined) {
            goLogin()
            return
        }
        val intent = Intent(context, ShotActivity::class.java)
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    fun goLogin() {
        // Uses the top activity held by the application, so callers need not pass a context. The
        // start is skipped when none is held.
        val activity = ShowApplication.refTopActivity.get() ?: return
        val intent = Intent(activity, LoginActivity::class.java)
        activity.startActivity(intent)
    }

    fun goAnnounceCenter() {}


    fun goUser(context: Context, userIdCode: String) {
        val intent = Intent(context, UserActivity::class.java)
        intent.putExtra("userIdCode", userIdCode)
        context.startActivity(intent)
    }

    fun goSingleVideo(context: Context, videoIdCode: String) {
        val intent = Intent(context, PlayActivity::class.java)
        intent.putExtra("videoIdCode", videoIdCode)
        context.startActivity(intent)
    }

    fun goPlayList(context: Context, playListInfo: PlayListInfo) {
        val intent = Intent(context, PlayListActivity::class.java)
        // The cast selects the Serializable overload of putExtra, so the receiver reads the value
        // back as a Serializable.
        intent.putExtra("playListInfo", playListInfo as Serializable)
        context.startActivity(intent)
    }

    fun goChooseMusic(context: Context) {
        // Opens the music search page from UrlHelper's URL bean inside the app's web view, not a
        // dedicated screen.
        val searchMusicUrl = UrlHelper.getInstance().getUrlBean().searchMusicUrl
        goWeb(context, searchMusicUrl)
    }

    fun goCapture(activity: Activity, requestCode: Int) {
        val intent = Intent(activity, CaptureActivity::class.java)
        // The scan result returns to the caller's onActivityResult, matched by requestCode.
        activity.startActivityForResult(intent, requestCode)
    }

    fun goChat(activity: Activity, userIdCode: String, userName: String, userAvatar: String, imUserId: String) {
        if (!LoginManager.getInstance().isLogined) {
            goLogin()
            return
        }
        val intent = Intent(activity, ChatActivity::class.java)
        // chatType is fixed to 1 for every chat opened here, and the four user values are passed
        // unchanged.
        intent.putExtra("chatType", 1)
        intent.putExtra("userIdCode", userIdCode)
        intent.putExtra("userName", userName)
        intent.putExtra("userAvatar", userAvatar)
        intent.putExtra("imUserId", imUserId)
        activity.startActivity(intent)
    }
}
