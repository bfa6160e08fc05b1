/*
 * Hosts a WebViewFragment that loads a URL taken from the launching intent. When this screen is
 * destroyed while fewer than two activities are listed in ShowApplication, it opens MainActivity.
 */
package com.pelvavo.ishow.ui.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.ui.main.MainActivity

class WebViewActivity : BaseActivity() {
    private val TAG = "WebViewActivity "

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_webview)
        val intent = getIntent()
        // The page url comes either as a plain "url" extra or inside an ishow://opennewwindow?url=... link
        var url = intent.getStringExtra("url")
        if (url == null) {
            val data = intent.data
            if (data != null && data.scheme?.toLowerCase() == "ishow" && data.host?.toLowerCase() == "opennewwindow") {
                url = data.getQueryParameter("url")
            }
        } else {
            if (url.toLowerCase().startsWith("ishow://opennewwindow")) {
                val uri = Uri.parse(url)
                url = uri.getQueryParameter("url")
            }
        }
        // A missing url reaches the fragment as an empty string rather than null.
        val fragment = WebViewFragment.newInstance(url ?: "", false, false)
        supportFragmentManager.beginTransaction()
            .replace(R.id.web_view_container, fragment, "webview")
            .commit()
    }

    override fun onDestroy() {
        // With fewer than two entries in the activity list, MainActivity is started before this
        // screen finishes being destroyed.
        if (ShowApplication.getActivityList().size < 2) {
            val it = Intent(this, MainActivity::class.java)
            startActivity(it)
        }
        super.onDestroy()
    }
}
