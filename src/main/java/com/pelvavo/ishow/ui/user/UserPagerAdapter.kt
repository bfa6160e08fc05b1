/*
 * Feeds a ViewPager from a list of ready-made page Views rather than building pages itself.
 * addView and clear change the list and notify the pager. release frees the pages that are
 * UserWorksView or UserVideosView.
 */
package com.pelvavo.ishow.ui.user

import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.pelvavo.ishow.ui.user.video.UserVideosView
import com.pelvavo.ishow.ui.user.works.UserWorksView

import java.util.ArrayList

class UserPagerAdapter : PagerAdapter() {

    companion object {
        private var TAG: String = "UserPagerAdapter"
    }

    private val views = ArrayList<View>(4)

    fun addView(view: View) {
        views.add(view)
        Log.d(TAG, "addView: $view")
        notifyDataSetChanged()
    }

    fun clear() {
        views.clear()
        notifyDataSetChanged()
    }

    /**
     * Views of other types are skipped, and the list is kept, so clear() must still be called to
     * drop the pages.
     */
    fun release() {
        views.forEach {
            if (it is UserWorksView) {
                it.release()
            }

            if (it is UserVideosView) {
                it.release()
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The page object itself is removed, so pages left over after clear() are detached too.
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Positions past the list fall back to the base implementation.
        if (position >= views.size) {
            return super.instantiateItem(container, position)
        }
        val view = views[position]
        view.tag = position
        container.addView(view)

        return view
    }

    /**
     * The base method keeps pages already shown in place after notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity comparison works because instantiateItem returns the page View itself as its
        // key.
        return view === `object`
    }
}
