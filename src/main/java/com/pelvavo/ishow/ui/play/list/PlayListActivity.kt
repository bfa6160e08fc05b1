/*
 * Hosts a PlayListFragment built from the PlayListInfo passed in the intent. If that extra is
 * missing, it shows a toast and closes.
 */
package com.pelvavo.ishow.ui.play.list

import android.os.Bundle
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ToastHelper
import com.pelvavo.ishow.util.LLog

class PlayListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        LLog.d("PlayList_WWW_activity", "onCreate()")

        DisplayUtils.setStatusBarTransparent(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_act_play_list)

        val playInfo = intent.getSerializableExtra("playListInfo")

        // Without play info there is nothing to show, so the activity finishes before any fragment
        // is added.
        if (playInfo == null) {
            ToastHelper.toast("视频信息错误!")
            finish()
        } else {
            val fragment = PlayListFragment.newInstance(playInfo as PlayListInfo)
            // replace, not add, so a second commit into the container cannot stack two fragments.
            supportFragmentManager.beginTransaction().replace(R.id.play_list_container, fragment, "play").commit()
        }
    }

}
