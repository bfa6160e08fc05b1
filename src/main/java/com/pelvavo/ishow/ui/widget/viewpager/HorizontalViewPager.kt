/*
 * ViewPager subclass whose touch interception always returns the standard ViewPager decision, so
 * paging and child touches behave exactly as in the base class.
 */
package com.pelvavo.ishow.ui.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HorizontalViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private fun findParent() {

    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            parent
        }
        return super.onInterceptTouchEvent(ev)
    }
}
