/*
 * Shows the splash screen and opens MainActivity 1200 ms after it becomes visible. onStart
 * schedules the jump only when PermissionHelper reports the permissions are already held.
 * Otherwise the permission result callback schedules it. onStop drops any pending jump, so leaving
 * early cancels it and the next onStart schedules it again. The jump message goes through a
 * handler that holds the activity only weakly.
 */
package com.pelvavo.ishow.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.PermissionHelper
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.ui.main.MainActivity
import com.pelvavo.ishow.util.DisplayUtils
import java.lang.ref.WeakReference

class SplashActivity : BaseActivity() {
    private val mHandler: Handler = JumpHandler(this)
    /**
     * Delay in milliseconds, since it is passed straight to sendEmptyMessageDelayed.
     */
    private val duration = 1200
    override fun onCreate(savedInstanceState: Bundle?) {
        DisplayUtils.setStatusBarTransparent(this)
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        if (hasPermissions()) {
            launchDelayed()
        }
    }

    override fun onStop() {
        // Removes the pending what=0 jump, so a splash stopped before 1200 ms does not open
        // MainActivity while it is in the background.
        mHandler.removeMessages(0)
        super.onStop()
    }

    private fun hasPermissions(): Boolean {
        return PermissionHelper.checkSplashPermissions(this)
    }

    // Back is ignored while the splash screen is showing
    override fun onBackPressed() {}

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String?>,
            grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the permission request code is handled. The jump is scheduled whatever grantResults
        // holds, so a refusal still moves on.
        if (requestCode == Constants.REQ_CODE_PERMISSION) {
            launchDelayed()
        }
    }

    private fun launchDelayed() {
        mHandler.sendEmptyMessageDelayed(0, duration.toLong())
    }

    private fun jumpToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP drops any activities above an existing MainActivity in the task. finish() then
        // removes the splash itself from the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. The
     * WeakReference keeps a queued message from holding the activity alive, and a message whose
     * activity is gone is ignored.
     */
    private class JumpHandler(activity: SplashActivity) : Handler() {
        private val mActivity: WeakReference<SplashActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = mActivity.get()
            if (activity != null) {
                activity.jumpToMainActivity()
            }
        }
    }
}
