/*
 * Shows the upgrade prompt as a screen that hosts UpgradeFragment, and passes the same VersionBean
 * to it. The activity reads the force flag itself so it can change how Back behaves: during a
 * forced upgrade, Back never just leaves this screen. Instead, two presses within two seconds
 * close every activity.
 */
package com.pelvavo.ishow.ui.upgrade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.repository.network.response.upgrade.UpgradeResponse
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.util.ToastHelper

class UpgradeActivity : BaseActivity() {
    private var close = false
    private var forceUpgrade = false
    /**
     * Clears the pending-exit state when the delayed message sent by onBackPressed arrives.
     */
    private val backHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            close = false
        }
    }

    companion object {
        fun show(context: Context, bean: UpgradeResponse.VersionBean) {
            val intent = Intent(context, UpgradeActivity::class.java)
            intent.putExtra("version_bean", bean)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    override fun onBackPressed() {
        if (forceUpgrade) {
            if (close) {
                ShowApplication.closeAllActivity()
            } else {
                ToastHelper.toast("再按一次退出")
                close = true
                // A second press before this message fires takes the branch above and exits the
                // app.
                backHandler.sendEmptyMessageDelayed(0, 2000)
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_upgrade)
        val bean = intent.getSerializableExtra("version_bean") as UpgradeResponse.VersionBean
        bean.forceUpdateFlag?.let {
            // Only a non-null flag equal to 1 forces the upgrade; null leaves the default false.
            forceUpgrade = it == 1
        }
        val fragment = UpgradeFragment.newInstance(bean)
        supportFragmentManager.beginTransaction().replace(R.id.rl_upgrade, fragment).commit()
    }

    override fun finish() {
        super.finish()
        // Applies the same fade on close that show applies on open.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
