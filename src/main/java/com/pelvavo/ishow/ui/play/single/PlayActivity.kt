/*
 * Hosts one video player: it reads the "videoIdCode" extra and places a PlayFragment for it in the
 * play container. If the extra is absent, it shows a toast and closes.
 */
package com.pelvavo.ishow.ui.play.single

import android.os.Bundle
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ToastHelper

class PlayActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    DisplayUtils.setStatusBarTransparent(this)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.act_play)
    val videoIdCode = intent.getStringExtra("videoIdCode")
    if (videoIdCode != null) {
      val playFragment = PlayFragment.newInstance(videoIdCode)
      supportFragmentManager.beginTransaction()
          .replace(R.id.play_container, playFragment, "play")
          .commit()
    } else {
      ToastHelper.toast("无法找到该视频信息!")
      finish()
    }
  }
}
