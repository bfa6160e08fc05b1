/*
 * Two-tab bottom bar that moves the highlight between an upload tab and a record tab. A user click
 * restyles the tabs and then notifies the listener. select() only restyles, so the host can match
 * the bar to the current page without the listener firing again.
 */
package com.pelvavo.ishow.ui.shot.front

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvavo.ishow.R
import kotlinx.android.synthetic.main.widget_front_bottom_tab.view.*

class FrontBottomTab : ConstraintLayout {

    var listener: OnTabSelectListener? = null

    companion object {
        const val TAB_UPLOAD = 0
        const val TAB_RECORD = 1
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_front_bottom_tab, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Clicks are ignored while the bar is disabled, so a disabled bar neither restyles nor
        // reports a tab.
        tv_upload.setOnClickListener {
            if (isEnabled) {
                setStyle(TAB_UPLOAD)
                listener?.onSelect(TAB_UPLOAD)
            }
        }
        tv_record.setOnClickListener {
            if (isEnabled) {
                setStyle(TAB_RECORD)
                listener?.onSelect(TAB_RECORD)
            }
        }
    }

    // Restyles only and makes no listener call; the host calls it when the page changes by swipe.
    fun select(index: Int) {
        setStyle(index)
    }

    private fun setStyle(select: Int) {
        // Any index other than 0 or 1 leaves the current style unchanged.
        when (select) {
            TAB_UPLOAD -> {
                tv_upload.setTextColor(Color.WHITE)
                tv_record.setTextColor(Color.parseColor("#c2c2c2"))
                indicator_upload.visibility = View.VISIBLE
                indicator_record.visibility = View.INVISIBLE
            }
            TAB_RECORD -> {
                tv_upload.setTextColor(Color.parseColor("#c2c2c2"))
                tv_record.setTextColor(Color.WHITE)
                indicator_upload.visibility = View.INVISIBLE
                indicator_record.visibility = View.VISIBLE
            }
        }
    }

    interface OnTabSelectListener {
        fun onSelect(select: Int)
    }
}
