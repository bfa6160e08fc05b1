/*
 * Provides a two-option toggle between a certified choice (flag 1) and a not-certified choice
 * (flag 0). The text row and the icon of each option both route clicks to doClick. doClick stores
 * the flag, restyles both options, then notifies the listener. Styling is applied only in doClick,
 * so before the first click the views show whatever the layout defines, even though flag starts at
 * 1.
 */
package com.pelvavo.ishow.ui.main.filmcrew.recommend.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.util.LLog

class CrewPopupView : ConstraintLayout {
    private val TAG = "CrewPopupView"

    /**
     * Readable from outside, but changed only through clicks.
     */
    var flag: Int = 1
        private set

    /**
     * Optional. It receives the flag after the view has already been restyled.
     */
    var listener: OnSelectListener? = null

    interface OnSelectListener {
        fun onSelect(flag: Int)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        val view = inflate(context, R.layout.widget_crew_popup, this)
        view.run {
            findViewById<View>(R.id.ll_certified_text).setOnClickListener { doClick(1) }
            findViewById<View>(R.id.iv_certified).setOnClickListener { doClick(1) }
            findViewById<View>(R.id.ll_not_certified_text).setOnClickListener { doClick(0) }
            findViewById<View>(R.id.iv_not_certified).setOnClickListener { doClick(0) }
        }
    }

    /**
     * The selected option gets white text and the checked icon, and the other gets colorGray4 and
     * the unchecked icon. Any flag other than 1 marks the not-certified option as selected.
     */
    private fun updateStyle() {

        if (this.flag == 1) {
            findViewById<TextView>(R.id.tv_certified).setTextColor(Color.WHITE)
            findViewById<ImageView>(R.id.iv_certified).setImageResource(R.drawable.crew_select_checked)
            findViewById<TextView>(R.id.tv_not_certified).setTextColor(context.resources.getColor(R.color.colorGray4))
            findViewById<ImageView>(R.id.iv_not_certified).setImageResource(R.drawable.crew_select_not_checked)
        } else {
            findViewById<TextView>(R.id.tv_certified).setTextColor(context.resources.getColor(R.color.colorGray4))
            findViewById<ImageView>(R.id.iv_certified).setImageResource(R.drawable.crew_select_not_checked)
            findViewById<TextView>(R.id.tv_not_certified).setTextColor(Color.WHITE)
            findViewById<ImageView>(R.id.iv_not_certified).setImageResource(R.drawable.crew_select_checked)
        }
    }

    /**
     * The flag must be stored before updateStyle reads it. The listener runs last so it sees the
     * new state, and clicking the already-selected option still notifies.
     */
    private fun doClick(flag: Int) {
        LLog.d(TAG, "doClick() flag=$flag")
        this.flag = flag
        updateStyle()
        this.listener?.onSelect(this.flag)
    }
}
