/*
 * Hosts the upload and record pages in a pager and keeps the bottom tab bar in step both ways: a
 * page change restyles the tab, and a tab click moves the pager. Back presses go to whichever page
 * is showing. enableScroll lets a child page lock swiping and tab switching together.
 */
package com.pelvavo.ishow.ui.shot.front

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.shot.front.upload.UploadFragment
import com.pelvavo.ishow.ui.shot.record.RecordFragment
import com.pelvavo.ishow.util.LLog
import kotlinx.android.synthetic.main.frag_front.*

class FrontFragment : BackPressedFragment() {

    private var uploadFrag: UploadFragment? = null
    private var recordFrag: RecordFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_front, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reuses a child fragment the child manager already holds before creating a new one, so
        // these fields refer to the instance the pager shows; the back-link is set in either case.
        uploadFrag = childFragmentManager.fragments.filterIsInstance<UploadFragment>().firstOrNull() ?: UploadFragment()
        uploadFrag?.frontFrag = this
        recordFrag = childFragmentManager.fragments.filterIsInstance<RecordFragment>().firstOrNull() ?: RecordFragment()
        recordFrag?.frontFrag = this

        //设置草稿箱草稿信息
        arguments?.getSerializable("draftInfo")?.let {
            val bundle = Bundle()
            bundle.putSerializable("draftInfo", it)
            recordFrag?.arguments = bundle
        }

        // List order fixes the page indices: 0 is upload and 1 is record, which matches the tab
        // constants.
        val fragList = arrayListOf<BackPressedFragment>()
        fragList.add(uploadFrag!!)
        fragList.add(recordFrag!!)

        vp_front.adapter = FrontPagerAdapter(childFragmentManager).apply {
            list = fragList
        }
        vp_front.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                front_bottom_tab.select(position)
            }
        })
        front_bottom_tab.listener = object : FrontBottomTab.OnTabSelectListener {
            override fun onSelect(select: Int) {
                vp_front.currentItem = select
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Falls back to true when the page fragment is null.
        return if (vp_front.currentItem == 0) {
            uploadFrag?.onBackPressed() ?: true
        } else {
            recordFrag?.onBackPressed() ?: true
        }
    }

    // Turns pager swiping and tab clicks on or off together.
    fun enableScroll(enable: Boolean) {
        LLog.d("FrontFragment", "enableScroll: $enable")
        if (enable) {
            vp_front.canScroll = true
            front_bottom_tab.isEnabled = true
        } else {
            vp_front.canScroll = false
            front_bottom_tab.isEnabled = false
        }
    }

    // With no list the count is 0, so getItem, which needs a non-null list, is never asked for a
    // page.
    class FrontPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        var list: ArrayList<BackPressedFragment>? = null

        override fun getItem(position: Int): Fragment {
            return list!![position]
        }

        override fun getCount(): Int {
            return list?.size ?: 0
        }
    }
}
