package com.pelvavo.ishow.ui.widget.viewpager

import android.content.Context
import android.util.AttributeSet

/**
 * A NoScrollViewPager whose page switches jump straight to the page, without the slide animation.
 */
class NoAnimationViewPager : NoScrollViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
