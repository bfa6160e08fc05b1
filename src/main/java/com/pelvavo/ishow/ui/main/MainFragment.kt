/*
 * Hosts the five main pages in a pager that cannot be swiped, and keeps the pager in step with the
 * BottomTab through EventBus. Subscribers are registered in onCreateView and removed in
 * onDestroyView, so they run only while the views they look up exist. A BottomTabEvent switches
 * the page, while TopTabHomeEvent and NotifyEvent are passed on to the bar. Back presses go to the
 * page named by the static bottom index.
 */
package com.pelvavo.ishow.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.main.actor.ActorCenterFragment
import com.pelvavo.ishow.ui.main.feeds.FeedsFragment
import com.pelvavo.ishow.ui.main.filmcrew.recommend.CrewListFragment
import com.pelvavo.ishow.ui.main.home.HomeFragment
import com.pelvavo.ishow.ui.main.home.TopTabHomeEvent
import com.pelvavo.ishow.ui.main.message.NotifyEvent
import com.pelvavo.ishow.ui.user.UserFragment
import com.pelvavo.ishow.ui.widget.viewpager.NoAnimationViewPager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
Description: MAIN
 */
class MainFragment : BackPressedFragment() {

    private var adapter: PagerAdapter? = null

    inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * The order must match the BottomTab constants, because the tab index is used directly as
         * the page position.
         */
        private val fragments = ArrayList<BaseFragment>(5)

        init {
            fragments.add(HomeFragment())
            fragments.add(CrewListFragment.newInstance())
            fragments.add(FeedsFragment.newInstance())
            fragments.add(ActorCenterFragment.newInstance())
            // 自己的Fragment
            val userCode = LoginManager.getInstance().userIdCode!!
            fragments.add(UserFragment.newInstance(userCode, true, true, 1))
        }


        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault()
            .register(this)
        return inflater.inflate(R.layout.frag_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // viewPager初始化数据
        requireView().findViewById<NoAnimationViewPager>(R.id.view_pager_frag_main).canScroll = false
        // With five pages, a limit of 4 keeps every page alive, so switching tabs never recreates
        // a page fragment.
        requireView().findViewById<NoAnimationViewPager>(R.id.view_pager_frag_main).offscreenPageLimit = 4
        // The adapter is kept when the view is recreated, so the same fragment instances stay
        // behind the new pager.
        if (adapter == null) adapter = PagerAdapter(childFragmentManager)
        requireView().findViewById<NoAnimationViewPager>(R.id.view_pager_frag_main).adapter = adapter
    }

    override fun onDestroyView() {
        EventBus.getDefault()
            .unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun topTabEvent(event: TopTabHomeEvent) {
        requireView().findViewById<BottomTab>(R.id.tab_frag_main).setTopTabIndex(event.topTabType)
    }

    @Subscribe
    fun bottomTabEvent(event: BottomTabEvent) {
        // The default thread mode delivers on the poster's thread; BottomTab posts from a click
        // listener, which runs on the main thread.
        requireView().findViewById<NoAnimationViewPager>(R.id.view_pager_frag_main).currentItem = event.index
    }

    // The IM SDK posts this event on its own thread; the views change on the main thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotifyEvent(event: NotifyEvent) {
        requireView().findViewById<BottomTab>(R.id.tab_frag_main).showNotify(event.hasUnread)
    }

    override fun onBackPressed(): Boolean {
        // For example, with the bar on TAB_MY (4), position 4 returns the stored UserFragment and
        // its answer is passed back.
        if (BottomTab.bottomTabIndex == BottomTab.TAB_HOME) {
            // Home
            return (adapter!!.getItem(BottomTab.TAB_HOME) as HomeFragment).onBackPressed()
        } else if (BottomTab.bottomTabIndex == BottomTab.TAB_MY) {
            // User
            return (adapter!!.getItem(BottomTab.TAB_MY) as UserFragment).onBackPressed()
        }
        // The other pages never consume the back press.
        return false
    }
}
