/*
 * Shows the launch screen and starts background fetches of ads and tabs. It then either plays the
 * cached splash ad with a per-second skip countdown or, when no usable ad is cached, waits 1.2
 * seconds before opening MainActivity. The ad starts from onStart once the permission check
 * passes, or from the permission result callback, and the launched flag lets it start only once.
 * Leaving by countdown, skip button or ad tap goes through goMainThruAd, which sends an exposure
 * stat before switching screens. A tap also sends a click stat and passes the ad link to
 * MainActivity as openUrl.
 */
package com.pelvavo.ishow.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.PermissionHelper
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.RepoAd
import com.pelvavo.ishow.repository.network.request.AdStatRequest
import com.pelvavo.ishow.repository.network.response.ad.SplashAdResponse
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.ui.main.MainActivity
import com.pelvavo.ishow.ui.main.home.video.tab.RecommendTabHelper
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ImageHelper

class SplashActivity : BaseActivity() {

    /**
     * Set only when a cached ad with a non-empty adIdCode is shown; both stat methods do nothing
     * while it is null.
     */
    private var adBean: SplashAdResponse.SplashAdBean? = null

    /**
     * Seconds left in the ad countdown, lowered by one on each handler tick.
     */
    var countdown = 0

    /**
     * The ad's full length in seconds, kept so statExposure can work out how long was watched.
     */
    private var duration = 0

    private var launched = false

    // Ticks once a second while the splash ad is shown
    private var adHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Example: from countdown 3, the first two ticks give 2 and 1 and update the label,
            // and the third tick reaches 0 and leaves.
            countdown--
            if (countdown > 0) {
                post {
                    findViewById<TextView>(R.id.tv_skip).text = "跳过 ${countdown}秒"
                }
                sendEmptyMessageDelayed(0, 1000)
            } else {
                goMainThruAd()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        DisplayUtils.setStatusBarTransparent(this)
        super.onCreate(savedInstanceState)

        // These fill the caches read later; launchAd may run before they finish, and then it shows
        // what an earlier launch stored.
        ThreadManager.executeOnNetWorkThread {
            AdHelper.getInstance().fetchSplashAd()
            AdHelper.getInstance().fetchAdList()
            RecommendTabHelper.getInstance().fetchTabs()
        }


        setContentView(R.layout.act_splash)

    }

    override fun onStart() {
        super.onStart()
        // When the check fails, starting the ad is left to onRequestPermissionsResult.
        if (hasPermissions()) {
            launchAd()
        }
    }

    private fun hasPermissions(): Boolean {
        return PermissionHelper.checkSplashPermissions(this)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constants.REQ_CODE_PERMISSION) {
            // grantResults is not checked, so the splash moves on whether permissions were granted
            // or not.
            launchAd()
        }
    }

    private fun launchAd() {
        // onStart runs again after the app comes back to the front: one launch only.
        if (launched) return
        launched = true
        AdHelper.getInstance().getCachedAd()?.data?.let {
            // An ad without adIdCode counts as no ad and falls through to goMainDelayed.
            if (!TextUtils.isEmpty(it.adIdCode)) {
                adBean = it
                findViewById<ImageView>(R.id.iv_bottom).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_ad).visibility = View.VISIBLE
                ImageHelper.bindImage(findViewById(R.id.iv_ad), it.image169Url)
                // Pending ticks are removed first so the handler cannot also call goMainThruAd.
                findViewById<ImageView>(R.id.iv_ad).setOnClickListener { _ ->
                    adHandler.removeCallbacksAndMessages(null)
                    goMainThruAd(it.linkUrl)
                    statClick()
                }
                // Falls back to 1 when duration is null; if toInt throws, countdown stays 1 and
                // duration stays 0.
                countdown = 1
                try {
                    countdown = it.duration?.toInt() ?: 1
                    duration = countdown
                } catch (e: Exception) {
                }
                findViewById<TextView>(R.id.tv_skip).background = null
                findViewById<TextView>(R.id.tv_skip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_skip).text = "跳过 ${countdown}秒"
                findViewById<TextView>(R.id.tv_skip).setOnClickListener {
                    adHandler.removeCallbacksAndMessages(null)
                    goMainThruAd()
                }
                // The first tick comes after one second, and the return skips the no-ad fallback.
                adHandler.sendEmptyMessageDelayed(0, 1000)
                return
            }
        }
        goMainDelayed()
    }

    private fun goMainDelayed() {
        findViewById<ImageView>(R.id.iv_bottom).postDelayed(
                {
                    jumpToMainActivity()
                },
                1200
        )
    }

    /**
     * The countdown end and the skip button pass no url, while an ad tap passes the ad's link.
     */
    fun goMainThruAd(url: String? = null) {
        statExposure()
        findViewById<ImageView>(R.id.iv_bottom).post {
            jumpToMainActivity(url)
        }
    }

    private fun jumpToMainActivity(url: String? = null) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP brings back an existing MainActivity in the task and removes the activities
        // above it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        url?.let {
            intent.putExtra("openUrl", it)
        }
        startActivity(intent)
        finish()
    }

    fun statClick() {
        // Sends type 2 for a click, where statExposure sends type 1.
        adBean?.let {
            val request = AdStatRequest(
                adIdCode = it.adIdCode ?: "",
                type = 2.toString()
            )
            RepoAd.getInstance().stat(request, null)
        }
    }

    private fun statExposure() {
        adBean?.let {
            // Seconds watched, never below 1: duration 5 with countdown 3 gives 2, and skipping at
            // once gives 0, which is raised to 1.
            val durationLeft = duration - countdown
            val exposureDuration = if (durationLeft < 1) 1 else durationLeft
            val request = AdStatRequest(
                adIdCode = it.adIdCode ?: "",
                type = 1.toString(),
                duration = exposureDuration.toString()
            )
            RepoAd.getInstance().stat(request, null)
        }
    }

    override fun onDestroy() {
        // Drops pending ticks so the handler does not act on an activity that is being destroyed.
        adHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is ignored on the splash screen
    }
}
