/*
 * ViewPager whose swiping can be switched off. While canScroll is false it neither intercepts nor
 * consumes touches, so they reach child views or parents; while true it behaves as a plain
 * ViewPager.
 */
package com.pelvavo.ishow.ui.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

open class NoScrollViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Read on every touch event, so a change takes effect with the next event. Page changes made
     * in code are not blocked by this flag.
     */
    var canScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (canScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (canScroll) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }
}
