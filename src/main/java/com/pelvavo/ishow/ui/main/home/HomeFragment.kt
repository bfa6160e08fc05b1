/*
 * Builds the home screen: it pads the top bar below the status bar, makes the search icon open a
 * web page, and fills a pager with one VideosFragment per cached recommend tab. The header and the
 * pager are kept in step in both directions. A header click finds the page whose initTopType
 * equals the clicked tab type and moves the pager there. A page change restyles the header and
 * posts a TopTabHomeEvent. If no tabs are cached, onViewCreated returns early, leaving the header
 * and pager empty.
 */
package com.pelvavo.ishow.ui.main.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.main.home.video.VideosFragment
import com.pelvavo.ishow.ui.main.home.video.tab.RecommendTabHelper
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.Router

import kotlinx.android.synthetic.main.frag_home.*

import org.greenrobot.eventbus.EventBus

class HomeFragment : BackPressedFragment() {

    private var adapter: HomePagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val statusHeight = DisplayUtils.getStatusBarHeightPx(context!!)
        layout_top.setPadding(0, statusHeight, 0, 0)

        initWebSearch()
        top_tab_home.setTabClickListener(object : TopTabHome.TabClickListener {
            override fun onClick(tabIndex: Int) {
                // The listener is registered before the adapter is created below, so a click that
                // arrives without an adapter is ignored.
                if (null == adapter || null == adapter?.fragments) return
                for (index in 0 until adapter?.fragments!!.size) {

                    val fragmentAt = adapter?.fragments!!.get(index)
                    // Pages are matched by tab type, not by position: with tabs of type 1 and 2, a
                    // click on type 2 selects index 1.
                    if (fragmentAt.initTopType == tabIndex) {
                        view_pager_frag_home.currentItem = index
                        // A value of 0 is logged as "announceCenter"; any other value is logged as
                        // "recommend".
                        AnalyticsUtil.onEvent(
                            AnalyticsUtil.PAGE_MAIN,
                            if (tabIndex == 0) "announceCenter" else "recommend",
                            null
                        )
                        break
                    }
                }
            }
        })
        adapter = HomePagerAdapter(childFragmentManager)
        view_pager_frag_home.canScroll = false
        view_pager_frag_home.adapter = adapter
        // Keeps one page on each side of the current page alive.
        view_pager_frag_home.offscreenPageLimit = 1
        view_pager_frag_home.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The pager position is used as the header index. This works because setTab adds
                // one label per tab in the same order that the fragments list is built below.
                top_tab_home.select(position)

                adapter?.fragments?.get(position)?.let {
                    EventBus.getDefault().post(
                        TopTabHomeEvent(it.initTopType)
                    )
                }
            }
        })

        val tabs = RecommendTabHelper.getInstance().getCacheTabs() ?: return

        top_tab_home.setTab(tabs)

        val fragments = arrayListOf<VideosFragment>()

        for (index in tabs.indices) {
            val tabType = tabs[index].tabType
            fragments.add(
                VideosFragment.newInstance(tabType ?: 2) // 默认用推荐
            )
        }
        // The first header label is styled and the shared topTabType is set here directly, before
        // the pager is placed on page 0.
        top_tab_home.select(0)
        adapter?.fragments = fragments
        adapter?.notifyDataSetChanged()
        view_pager_frag_home.currentItem = 0
    }

    private fun initWebSearch() {
        iv_search.setOnClickListener {
            Router.goWeb(
                context!!,
                UrlHelper.getInstance().getUrlBean()?.searchIndexUrl
            )
            AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_MAIN, "search", null)
        }
    }

    /**
     * Never handles the back press itself.
     */
    override fun onBackPressed(): Boolean {
        return false
    }
}
