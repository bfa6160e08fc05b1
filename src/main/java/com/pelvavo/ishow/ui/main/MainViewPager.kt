/*
 * Pager that cannot be swiped unless canScroll is set. When it is on, the pager takes over a
 * gesture once the finger has moved further sideways than vertically since touch-down.
 */
package com.pelvavo.ishow.ui.main

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.pelvavo.ishow.util.LLog

class MainViewPager : ViewPager {
    var canScroll = false
        set(canScroll) {
            field = canScroll
            LLog.d("MainViewPager", "canScroll=$canScroll")
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Returning false from both touch methods passes every touch to the children and stops the
        // pager from paging.
        if (!canScroll) {
            return false
        }
        if (event != null) {
            val eventAction = event.action
            if (eventAction == MotionEvent.ACTION_DOWN) {
                downRawX = event.rawX
                downRawY = event.rawY
            } else if (eventAction == MotionEvent.ACTION_MOVE) {
                val rawY = event.rawY
                val deltaX = Math.abs(event.rawX - downRawX)
                val deltaY = Math.abs(rawY - downRawY)
                // For example, a down at (100, 200) and a move to (160, 230) give 60 > 30, so the
                // pager takes the drag.
                if (deltaX > deltaY) {
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (!canScroll) {
            false
        } else super.onTouchEvent(ev)
    }

    /**
     * Screen-relative point of the last ACTION_DOWN.
     */
    private var downRawX = 0f
    private var downRawY = 0f
}
