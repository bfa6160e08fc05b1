/*
 * Serves pager pages straight from a replaceable VideosFragment list. After assigning fragments,
 * the owner must call notifyDataSetChanged.
 */
package com.pelvavo.ishow.ui.main.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelvavo.ishow.ui.main.home.video.VideosFragment

/**
 * 首页fragment的分页适配器
 *
 * 主要为VideosFragment的ViewPager服务
 *
 */
class HomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    var fragments: ArrayList<VideosFragment> = ArrayList(2)

    override fun getItem(position: Int): Fragment {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }


}
