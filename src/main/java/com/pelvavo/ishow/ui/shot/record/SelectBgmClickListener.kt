package com.pelvavo.ishow.ui.shot.record

import android.view.View

/**
 * A single shared instance. Its onClick does nothing, so taps on the music selector have no
 * effect.
 */
object SelectBgmClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
