/*
 * Supplies one inflated item_guide page per string in list, binding that string into iv_guide
 * through ImageHelper. The page view itself is returned as the key object, which is why
 * isViewFromObject compares by identity and destroyItem can remove it directly.
 */
package com.pelvavo.ishow.ui.login.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.pelvavo.ishow.R
import com.pelvavo.ishow.util.ImageHelper

class GuidePagerAdapter : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int = list?.size ?: 0

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_guide, container, false)
        (view.findViewById<View>(R.id.iv_guide) as ImageView).run {
            list?.let {
                val url: String? = it[position]
                if (url != null)
                    ImageHelper.bindImage(this, url)
            }
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * Replacing this list needs a notifyDataSetChanged call afterwards, as GuideFragment makes.
     */
    var list: ArrayList<String>? = null
}
