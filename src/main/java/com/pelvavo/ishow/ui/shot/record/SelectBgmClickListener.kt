package com.pelvavo.ishow.ui.shot.record

import android.view.View
import com.pelvavo.ishow.util.Router

/**
 * A single shared instance. It opens the music page from the tapped view's screen; the tune
 * chosen there comes back to RecordFragment.onMusicChosen.
 */
object SelectBgmClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        v?.let { Router.goChooseMusic(it.context) }
    }
}
