/*
 * Shows one user's profile by hosting a UserFragment in R.id.user_container. The user id comes
 * from the "userIdCode" extra or, failing that, from a matching deep link. With no id it shows an
 * error toast and finishes instead. onDestroy may start MainActivity, and Tencent SDK results are
 * forwarded from onActivityResult.
 */
package com.pelvavo.ishow.ui.user

import android.content.Intent
import android.os.Bundle

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.ui.main.MainActivity
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ToastHelper
import com.tencent.tauth.Tencent

class UserActivity : BaseActivity() {

    private var userFragment:UserFragment? = null

    companion object {

        private const val TAG = "UserActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_user)

        DisplayUtils.setStatusBarTransparent(this)

        // Defaults to 2 when the extra is absent and is handed unchanged to
        // UserFragment.newInstance.
        val style = intent.getIntExtra("style", 2)

        var userIdCode = intent.getStringExtra("userIdCode")

        // Fall back to a deep link of the form ishow://openusercenter?userIdCode=...
        if (userIdCode == null) {
            val uri = intent.data
            if (uri != null && uri.scheme?.toLowerCase() == "ishow" && uri.host?.toLowerCase() == "openusercenter") {
                userIdCode = uri.getQueryParameter("userIdCode")
            }
        }

        if (null != userIdCode) {
            userFragment = UserFragment.newInstance(userIdCode, false, false, style)

            supportFragmentManager.beginTransaction()
                .replace(R.id.user_container, userFragment!!, "userfrage")
                .commit()
        } else {
            ToastHelper.toast("无法获取该用户信息")
            finish()
        }
    }

    override fun onDestroy() {
        // Starts MainActivity when the application's activity list holds fewer than two entries,
        // for example when this screen was opened alone from a deep link.
        if (ShowApplication.getActivityList().size < 2) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }

        super.onDestroy()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the Tencent SDK handle results of its own requests; the null listener means no
        // callback comes back here.
        Tencent.onActivityResultData(requestCode, resultCode, data, null)
    }
}
