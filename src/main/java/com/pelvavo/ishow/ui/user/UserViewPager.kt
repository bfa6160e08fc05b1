package com.pelvavo.ishow.ui.user

import android.content.Context
import android.util.AttributeSet

import com.pelvavo.ishow.ui.widget.viewpager.NoScrollViewPager

/**
 * Pager of the user page (works and likes); it swipes like a plain pager while canScroll stays
 * true.
 */
class UserViewPager : NoScrollViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
