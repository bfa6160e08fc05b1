/*
 * Holds process-wide message state for push notifications: three in-memory flags for new fans,
 * comments and likes, and one new-message flag persisted in SharedPreferences. The Umeng message
 * handler routes incoming messages through showNotify. showNotify sets the flag matching the
 * msgType extra, persists the unread flag and posts a NotifyEvent on EventBus for MessageFragment
 * to receive. registerPushAgent registers the device and uploads its token, and the two builder
 * functions hand the Umeng handlers to whoever installs them.
 */
package com.pelvavo.ishow.ui.main.message

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.SharedPreferencesHelper
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.UmengTokenRequest
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage

import org.greenrobot.eventbus.EventBus

object MessageUtil {

    /**
     * Set by showNotify and read in MessageFragment.onResume to restore badges. These flags live
     * only in memory, so they reset when the process ends.
     */
    var hasNewComment = false

    var hasNewFans = false

    var hasNewLike = false

    internal var TAG = "MessageUtil_Push"

    private fun getContext(): Context {
        return ShowApplication.getApplication()
    }

    private val messageHandler = object : UmengMessageHandler() {

        override fun dealWithNotificationMessage(context: Context, msg: UMessage) {
            // Lets the SDK perform its default handling first, then reports the message through
            // showNotify.
            super.dealWithNotificationMessage(context, msg)
            Log.d(TAG, "dealWithNotificationMessage: " + msg.raw.toString())
            showNotify(msg)
        }

        override fun dealWithCustomMessage(context: Context?, msg: UMessage) {
            Log.d(TAG, "dealWithCustomMessage: " + msg.raw.toString())
            showNotify(msg)
            // A Toast needs a thread with a Looper, so it is posted to the main handler; the
            // message's custom payload is the text shown.
            ThreadManager.getMainHandler().post {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show()
            }
        }

        override fun getNotification(context: Context?, msg: UMessage): Notification {
            Log.d(TAG, "getNotification: " + msg.title)
            showNotify(msg)
            // Builder id 1 uses the app's own notification layout, filling the title, text and
            // both icons from the message; any other id falls back to the SDK's default
            // notification. showNotify runs before either branch.
            when (msg.builder_id) {
                1 -> {
                    val builder = Notification.Builder(context)
                    val myNotificationView = RemoteViews(context!!.packageName, R.layout.new_view_notification)
                    myNotificationView.setTextViewText(R.id.notification_title, msg.title)
                    myNotificationView.setTextViewText(R.id.notification_text, msg.text)
                    myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg))
                    myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg))
                    builder.setContent(myNotificationView)
                            .setSmallIcon(getSmallIconId(context, msg))
                            .setTicker(msg.ticker)
                            .setAutoCancel(true)
                    return builder.notification
                }
                else -> return super.getNotification(context, msg)
            }
        }
    }

    fun buildUmengMessageHandler(): UmengMessageHandler {
        return messageHandler
    }

    private val notificationClickHandler = object : UmengNotificationClickHandler() {
        override fun launchApp(context: Context, msg: UMessage?) {
            super.launchApp(context, msg)
        }

        override fun openUrl(context: Context, msg: UMessage) {
            super.openUrl(context, msg)
        }

        override fun openActivity(context: Context, msg: UMessage) {
            super.openActivity(context, msg)
        }

        override fun dealWithCustomAction(context: Context?, msg: UMessage) {
            // Custom click actions only show msg.custom as a toast, while the other overrides
            // defer to the SDK.
            Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show()
        }
    }

    fun buildUmengNotificationClickHandler(): UmengNotificationClickHandler {
        return notificationClickHandler
    }

    private var fileName = "pref_msg_red_dot"
    private var keyMsgRedDot = "key_msg"
    /**
     * Created when MessageUtil is first used, so ShowApplication.getApplication() must already
     * return the application by then.
     */
    private var prefHelper = SharedPreferencesHelper(ShowApplication.getApplication(), fileName)

    private fun showNotify(msg: UMessage?) {
        Log.d(MessageUtil.TAG, "showNotify()")
        val notifyEvent = NotifyEvent()
        // When present, the msgType extra becomes the event's pushType and selects which flag to
        // set. For example, 100003 sets hasNewComment, and MessageFragment then lights the comment
        // dot. Other or missing values set no flag but still post an event.
        if (msg?.extra != null && msg.extra.containsKey("msgType")) {
            notifyEvent.pushType = msg.extra["msgType"]
        }
        when (msg?.extra?.get("msgType")) {
            "100002" -> {
                hasNewFans = true
            }
            "100003" -> {
                hasNewComment = true
            }
            "100004" -> {
                hasNewLike = true
            }
        }
        // Every message counts as unread and sets the persisted flag before the event is posted.
        notifyEvent.hasUnread = true
        newMessage()
        EventBus.getDefault().post(notifyEvent)
    }

    fun registerPushAgent() {
        PushAgent.getInstance(ShowApplication.getApplication()).register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                Log.i(TAG, "device token: " + deviceToken)
                // Both outcomes broadcast the same status intent. Only success uploads the token,
                // and it passes no callback for the upload result.
                getContext().sendBroadcast(Intent("com.umeng.message.example.action.UPDATE_STATUS"))
                //上传到服务器
                RemoteRepository.getInstance().updateUmengToken(UmengTokenRequest(deviceToken), null)
            }

            override fun onFailure(errCode: String, errDesc: String) {
                Log.i(TAG, "register failed: " + errCode + " " + errDesc)
                getContext().sendBroadcast(Intent("com.umeng.message.example.action.UPDATE_STATUS"))
            }
        })
    }

    //获取是否有新消息
    fun hasNewMessage(): Boolean {
        // Reads false when nothing has been stored yet; newMessage and markNewMessageRead write
        // true and false to this same key.
        return prefHelper.getSharedPreference(keyMsgRedDot, false) as Boolean
    }

    fun newMessage() {
        prefHelper.put(keyMsgRedDot, true)
    }

    //将新消息标记为已读
    fun markNewMessageRead() {
        prefHelper.put(keyMsgRedDot, false)
    }
}
