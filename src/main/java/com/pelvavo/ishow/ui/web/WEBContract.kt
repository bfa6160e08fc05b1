/*
 * Bridges a web page's JavaScript calls to native app actions. Each bridge method in WEBPresenter
 * receives the page's argument, usually a JSON string, and parses it with fastjson. It then either
 * answers the page directly with a value or passes the parsed result to the WEBView. The presenter
 * holds that view only through a weak reference. Some results go out as EventBus posts made on the
 * main handler. The host must call start before showLogin so that the later LoginEvent can reach
 * the stored completion handler, and must call stop when it is done.
 */
package com.pelvavo.ishow.ui.web

import android.content.Intent
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface

import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.EnvSwitchHelper
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.EaseUiManager
import com.pelvavo.ishow.repository.network.EncryptInterceptor
import com.pelvavo.ishow.repository.network.response.MusicBean
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.login.LoginEvent
import com.pelvavo.ishow.ui.share.ShareInfo
import com.pelvavo.ishow.ui.share.ShareObject
import com.pelvavo.ishow.ui.upgrade.UpgradeUtil
import com.pelvavo.ishow.ui.user.namecard.ProfileActivity
import com.pelvavo.ishow.util.DeviceUtil
import com.pelvavo.ishow.util.FileUtil
import com.pelvavo.ishow.util.Router

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import wendu.dsbridge.CompletionHandler

class WEBContract {
    /**
     * Screen-side actions that the presenter forwards to; each call goes through viewRef and is
     * skipped once the view has been collected.
     */
    interface WEBView : BaseView<WEBPresenter> {
        fun goCapture()

        /**
         * isJustConfirm is false when the page has only chosen a track (chooseMusic) and true when
         * it asks to record with that track (goToRecord).
         */
        fun doMusic(musicBean: MusicBean, isJustConfirm: Boolean)

        fun goVideoFeeds(feedIdCode: String)

        fun share(shareObject: ShareInfo)

        fun goRecordByAnnounce(event: AnnounceChosenEvent)

        fun onClose()

        fun console(msg: String)
    }

    /**
     * Constructing it makes it the view's presenter; its bridge methods are called from the page's
     * JavaScript rather than from the main thread, so EventBus posts are moved onto the main
     * handler.
     */
    class WEBPresenter(webView: WEBView) : BasePresenter<WEBView> {
        override var viewRef: WeakReference<WEBView>? = null

        companion object {
            private var TAG: String = "WEBPresenter"
        }

        init {
            webView.presenter = this
            viewRef = WeakReference(webView)
        }

        /**
         * Callback saved by the last showLogin call; it is completed and cleared on the next
         * LoginEvent, and a second showLogin before that replaces it.
         */
        private var completionHandler: CompletionHandler<*>? = null

        fun start() {
            // Registration must be in place before a login can finish, or onLoginEvent never runs;
            // stop must pair with it because EventBus keeps a strong reference to registered
            // subscribers.
            EventBus.getDefault().register(this)
        }

        fun stop() {
            EventBus.getDefault().unregister(this)
        }

        @Subscribe
        fun onLoginEvent(loginEvent: LoginEvent) {
            // Completes the pending callback exactly once, then clears it so a later LoginEvent
            // does not complete it again; with no pending callback nothing happens.
            if (completionHandler != null) {
                completionHandler!!.complete()
                completionHandler = null
            }
        }

        @JavascriptInterface
        fun closeWindow(msg: Any) {
            viewRef?.get()?.onClose()
        }

        @JavascriptInterface
        fun logout(msg: Any) {
            // Local login state is cleared first, then LogoutEvent goes to subscribers on the main
            // thread, then EaseUiManager logs out and the screen closes.
            LoginManager.getInstance().logout()
            ThreadManager.getMainHandler().post { EventBus.getDefault().post(LogoutEvent()) }
            EaseUiManager.getInstance().logout()
            viewRef?.get()?.onClose()
        }

        @JavascriptInterface
        fun isLogin(msg: Any): Int {
            // Answers with 1 when logged in and 0 otherwise, as a number the page can test
            // directly.
            return if (LoginManager.getInstance().isLogined) {
                1
            } else 0
        }

        @JavascriptInterface
        fun chooseMusic(msg: Any) {
            // The argument is cast to String, so a non-string value throws here; goToRecord uses
            // toString instead.
            val music = JSONObject.parseObject(msg as String, MusicBean::class.java)
            viewRef?.get()?.doMusic(music, false)
        }

        @JavascriptInterface
        fun goToRecord(msg: Any) {
            val json = msg.toString()
            val music = JSONObject.parseObject(json, MusicBean::class.java)
            viewRef?.get()?.doMusic(music, true)
        }

        @JavascriptInterface
        fun goVideoFeed(msg: Any) {
            val json = msg.toString()
            viewRef?.get()?.goVideoFeeds(json)
        }

        @JavascriptInterface
        fun preCacheUrl(msg: Any) {
            var json = msg.toString()
        }

        @JavascriptInterface
        fun clearCache(msg: Any) {
            // /data/data/com.pelvavo.ishow/cache

            FileUtil.delete(ShowApplication.getApplication().cacheDir)

            // The external cache is deleted only while external storage is mounted, since
            // externalCacheDir can be null when it is not.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                FileUtil.delete(ShowApplication.getApplication().externalCacheDir!!)
            }
        }

        @JavascriptInterface
        fun getCacheSize(msg: Any): String {
            // Adds the internal cache size to the external one when storage is mounted, then
            // formats the total with FileUtil.getFormatSize.
            var size = FileUtil.getFolderSize(ShowApplication.getApplication().cacheDir)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                size += FileUtil.getFolderSize(ShowApplication.getApplication().externalCacheDir)
            }
            return FileUtil.getFormatSize(size.toDouble())
        }

        @JavascriptInterface
        fun chooseAnnounce(msg: Any) {
            val json = msg.toString()
            // An empty argument posts no event.
            if (TextUtils.isEmpty(json)) {
                return
            }
            val j = JSONObject.parseObject(json)
            val announceChosenEvent = AnnounceChosenEvent()
            // Both keys are optional, and a missing key leaves that field of the event unset.
            if (j.containsKey("announceIdCode")) {
                announceChosenEvent.setAnnounceIdCode(j.getString("announceIdCode"))
            }
            // announceName wins over title: {"title":"A"} gives the name A, while
            // {"announceName":"B","title":"A"} gives B.
            if (j.containsKey("announceName")) {
                announceChosenEvent.setAnnounceName(j.getString("announceName"))
            } else if (j.containsKey("title")) {
                announceChosenEvent.setAnnounceName(j.getString("title"))

            }
            ThreadManager.getMainHandler().post { EventBus.getDefault().post(announceChosenEvent) }
        }

        @JavascriptInterface
        fun getTicket(msg: Any): String? {
            return LoginManager.getInstance().ticket
        }

        @JavascriptInterface
        fun showSharePanel(msg: Any?) {
            // Null or empty input shows no panel.
            if (msg == null) {
                return
            }
            val json = msg.toString()
            Log.d(TAG, "showSharePanel():$json")
            if (TextUtils.isEmpty(json)) {
                return
            }
            // Copies the ShareObject fields into a ShareInfo: thumbnailUrl becomes imageUrl, and
            // hasCollected is true only when hasCollect equals 1.
            val shareObject = JSONObject.parseObject(json, ShareObject::class.java)
            val shareInfo = ShareInfo()
            shareInfo.shareUrl = shareObject.shareUrl
            shareInfo.reportUrl = shareObject.reportUrl
            shareInfo.imageUrl = shareObject.thumbnailUrl
            shareInfo.qrCodeUrl = shareObject.qrCodeUrl
            shareInfo.title = shareObject.title
            shareInfo.desc = shareObject.desc
            shareInfo.hasCollected = shareObject.hasCollect == 1
            shareInfo.objectIdCode = shareObject.objectIdCode
            shareInfo.objectType = shareObject.objectType
            // objectType is compared as text, so a numeric 2 and the string "2" both map to music;
            // any other value, such as 4, leaves shareType unset.
            when ("" + shareObject.objectType) {
                "1" -> shareInfo.shareType = "video"
                "2" -> shareInfo.shareType = "music"
                "3" -> shareInfo.shareType = "announce"
                "5" -> shareInfo.shareType = "user"
                else -> {
                }
            }

            viewRef?.get()?.share(shareInfo)
        }

        @JavascriptInterface
        fun openUserCenter(msg: Any) {
            // Expects a JSON object carrying userIdCode.
            val json = JSONObject.parseObject(msg.toString())
            val userIdCode = json.getString("userIdCode")
            Router.goUser(userIdCode)
        }

        @JavascriptInterface
        fun getSystemInfo(param1: Any): String {
            // Builds a JSON object of header-style values; User-Ticket is an empty string when no
            // ticket exists, and App-Time is the current epoch time in milliseconds.
            val res = JSONObject()
            res["App-Version"] = UpgradeUtil.getAppVersionName()
            res["App-Time"] = System.currentTimeMillis().toString() + ""
            res["Mobile-Model"] = DeviceUtil.getDeviceModel()
            res["Mobile-Os"] = "android " + DeviceUtil.getOsVersion()
            val ticket = LoginManager.getInstance().ticket
            res["User-Ticket"] = ticket ?: ""
            res["Mobile-Uuid"] = DeviceUtil.getUniqueId(ShowApplication.getApplication())
            return res.toJSONString()
        }

        @JavascriptInterface
        fun getSign(param: Any): String {
            val json = param.toString()
            val sign = EncryptInterceptor.encrypt(json)
            return sign

        }

        @JavascriptInterface
        fun showLogin(json: Any, handler: CompletionHandler<*>) {
            Router.goLogin()
            this.completionHandler = handler
        }

        @JavascriptInterface
        fun scanQrcode(json: Any) {
            viewRef?.get()?.goCapture()
        }

        @JavascriptInterface
        fun goToRecordByAnnounce(msg: Any) {
            // Unlike chooseAnnounce, which posts an event, this parses the whole JSON straight
            // into AnnounceChosenEvent and hands it to the view.
            val event = JSONObject.parseObject(msg.toString(), AnnounceChosenEvent::class.java)
            viewRef?.get()?.goRecordByAnnounce(event)
        }

        @JavascriptInterface
        fun console(msg: Any) {
            // Page log messages reach the view only outside the production environment.
            if (!EnvSwitchHelper.getInstance().isProdEnv()) {
                viewRef?.get()?.console(msg.toString())
            }
        }

        @JavascriptInterface
        fun goEditProfile(msg: Any) {
            // Starts the profile screen from the top activity held in ShowApplication; if that
            // reference is empty, startActivity is not called.
            val curActivity = ShowApplication.refTopActivity.get()
            val it = Intent(curActivity, ProfileActivity::class.java)
            curActivity?.startActivity(it)
        }

        @JavascriptInterface
        fun hasBindedMobile(msg: Any): Int {
            return 1
        }
    }
}
