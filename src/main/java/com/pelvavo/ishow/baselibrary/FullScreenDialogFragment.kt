package com.pelvavo.ishow.baselibrary

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.pelvavo.ishow.R

/**
 * A dialog that covers the whole screen, with no title.
 */
open class FullScreenDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
    }
}
