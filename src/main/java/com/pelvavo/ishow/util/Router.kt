/*
 * Central place for starting screens. Each go method builds an explicit Intent, attaches its
 * arguments as extras under fixed keys, and starts the target activity. Methods without a context
 * use the activity in ShowApplication.refTopActivity and do nothing if it is empty. goShot and
 * goChat send logged-out users to the login screen instead. goChat also shows the auth fragment
 * when imFlag is 0, and goCapture starts its screen for a result.
 */
package com.pelvavo.ishow.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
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
import com.pelvavo.ishow.ui.user.auth.AuthFragment
import com.pelvavo.ishow.ui.web.WebViewActivity
import io.github.xudaojie.qrcodelib.CaptureActivity

object Router {

    /**
     * type defaults to 0 and arrives as the "type" extra. The login check runs first, so no intent
     * is built for logged-out users.
     */
    fun goShot(context: Context, type: Int = 0) {
        if (LoginManager.getInstance().isLogined.not()) {
            goLogin()
            return
        }
        val intent = Intent(context, ShotActivity::class.java)
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    fun goLogin() {
        // The elvis return exits when there is no top activity. The second read is null-checked
        // again before starting.
        val intent = Intent(ShowApplication.refTopActivity.get() ?: return, LoginActivity::class.java)
        ShowApplication.refTopActivity.get()?.startActivity(intent)
    }


    /**
     * No target class is set, so the system picks an app able to view the URI. If none exists,
     * startActivity throws ActivityNotFoundException.
     */
    fun goSystemBrowser(context: Context, url: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    fun goNews(context: Context, newsId: String) {

    }

    fun goWeb(context: Context, url: String?) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

    fun goAnnounceCenter() {
        // Opened from the top activity in refTopActivity, as goLogin does.
        ShowApplication.refTopActivity.get()?.let { goWeb(it, UrlHelper.getInstance().getUrlBean().announceListUrl) }
    }

    fun goUser(userIdCode: String) {
        // Without a context, the top activity both builds and starts the intent; an empty
        // reference makes the call a no-op.
        val activity = ShowApplication.refTopActivity.get() ?: return
        val intent = Intent(activity, UserActivity::class.java)
        intent.putExtra("userIdCode", userIdCode)
        activity.startActivity(intent)
    }

    fun goUser(context: Context, userIdCode: String) {
        val intent = Intent(context, UserActivity::class.java)
        intent.putExtra("userIdCode", userIdCode)
        context.startActivity(intent)
    }

    fun goUser(context: Context, userIdCode: String, style: Int) {
        val intent = Intent(context, UserActivity::class.java)
        intent.putExtra("userIdCode", userIdCode)
        // Same "userIdCode" extra as the other overloads; only this overload adds "style".
        intent.putExtra("style", style)
        context.startActivity(intent)
    }

    fun goSingleVideo(context: Context, videoIdCode: String) {
        val intent = Intent(context, PlayActivity::class.java)
        intent.putExtra("videoIdCode", videoIdCode)
        context.startActivity(intent)
    }

    fun goPlayList(context: Context, playListInfo: PlayListInfo) {
        val intent = Intent(context, PlayListActivity::class.java)
        // putExtra accepts PlayListInfo only because it is Parcelable or Serializable.
        intent.putExtra("playListInfo", playListInfo)
        context.startActivity(intent)
    }

    fun goChooseMusic(context: Context) {
        val urlBean = UrlHelper.getInstance().getUrlBean()
        // Because of the ?. operator, a null bean sends a null url on to WebViewActivity.
        goWeb(context, urlBean?.searchMusicUrl)
    }

    fun goCapture(activity: Activity, requestCode: Int) {
        // The caller's onActivityResult receives this screen's result under requestCode.
        activity.startActivityForResult(Intent(activity, CaptureActivity::class.java), requestCode)
    }

    fun goChat(
        activity: FragmentActivity,
        userIdCode: String,
        userName: String,
        userAvatar: String,
        imUserId: String
    ) {
        // Checks run in order: login first, then imFlag, then the chat launch. Each call ends in
        // exactly one of the three outcomes.
        if (!LoginManager.getInstance().isLogined) {
            goLogin()
            return
        }
        if (LoginManager.getInstance().imFlag == 0) {
            AuthFragment.show(activity)
            return
        }
        val intent = Intent(activity, ChatActivity::class.java)
        // chatType is always 1 when the chat is opened from this method.
        intent.putExtra("chatType", 1)
        intent.putExtra("userIdCode", userIdCode)
        intent.putExtra("userName", userName)
        intent.putExtra("userAvatar", userAvatar)
        intent.putExtra("imUserId", imUserId)
        activity.startActivity(intent)
    }

}
