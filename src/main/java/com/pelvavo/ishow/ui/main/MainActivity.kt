/*
 * Hosts a two-page ViewPager. Page 0 is MainFragment with its bottom tabs, and page 1 is a
 * UserFragment that is pointed at whoever owns the playing video. The activity works with the rest
 * of the app through EventBus: it posts OnSlideEvent when the page changes, and it listens for
 * DoSlideEvent, PlayEvent and BottomTabEvent to move between pages or lock sliding. It registers
 * in onCreate and unregisters in onDestroy. At start it also opens a web link passed in the
 * intent, selects the announce tab when that was the saved choice, and starts the services that
 * need a logged-in user.
 */
package com.pelvavo.ishow.ui.main

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.manager.EaseUiManager
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.ui.main.home.video.PlayEvent
import com.pelvavo.ishow.ui.main.message.MessageUtil
import com.pelvavo.ishow.ui.setting.PrefTabUtil
import com.pelvavo.ishow.ui.upgrade.UpgradeUtil
import com.pelvavo.ishow.ui.user.UserFragment
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.Router
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The main screen: the tabs of MainFragment, and beside the video feed the page of the user whose
 * video is playing, reached by a horizontal slide.
 */
class MainActivity : BaseActivity() {

    /**
     * getItem returns these two fields, and the activity keeps direct references to both.
     */
    private val mainFragment = MainFragment()
    /**
     * Starts with no user; onPlayEvent sets its userIdCode later.
     */
    private val userFragment = UserFragment.newInstance(null)
    private lateinit var viewPager: MainViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        DisplayUtils.setStatusBarTransparent(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_main)
        viewPager = findViewById(R.id.view_pager_main)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Position 0 is the feed side and 1 is the user page; getCount keeps the pager to
            // these two.
            override fun getItem(position: Int): Fragment = if (position == 0) mainFragment else userFragment
            override fun getCount(): Int = 2
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Runs on each page selection: page 1 maps to HAS_SLIDE_TO_USER and any other page to
            // HAS_SLIDE_TO_VIDEO.
            override fun onPageSelected(position: Int) {
                EventBus.getDefault().post(OnSlideEvent(
                    if (position == 1) OnSlideEvent.HAS_SLIDE_TO_USER else OnSlideEvent.HAS_SLIDE_TO_VIDEO))
            }
        })
        // Registers only after viewPager is assigned, because the subscribers below read that
        // lateinit field, and an event delivered earlier would throw.
        EventBus.getDefault().register(this)

        // Both a null and an empty openUrl are skipped.
        intent.getStringExtra("openUrl")?.let {
            if (!TextUtils.isEmpty(it)) {
                Router.goWeb(this, it)
            }
        }
        // The start tab saved at the last choice; the home feed is the tab MainFragment shows first.
        if (PrefTabUtil.getPrefTabLocal() == PrefTabUtil.TAB_INDEX_FILM_CREW) {
            // Deferred with post because the tab is looked up by id and must already be in the
            // view tree; a null result would throw on select.
            viewPager.post { findViewById<BottomTab>(R.id.tab_frag_main).select(BottomTab.TAB_ANNOUNCE) }
        }
        // The returned instance is not kept; only the call matters here.
        UrlHelper.getInstance()
        UpgradeUtil.fetchVersion()
        PrefTabUtil.fetchPrefTab(this)
        // Messaging login and push registration run only when the user is already logged in at
        // start.
        if (LoginManager.getInstance().isLogined) {
            EaseUiManager.getInstance().login()
            MessageUtil.registerPushAgent()
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches the activity while it is torn
        // down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onDoSlideEvent(event: DoSlideEvent) {
        // Any value other than SLIDE_TO_USER goes back to the feed page.
        viewPager.currentItem = if (event.slideTo == DoSlideEvent.SLIDE_TO_USER) 1 else 0
    }

    /**
     * The user page follows the video playing; an ad has no user page to slide to.
     */
    @Subscribe
    fun onPlayEvent(event: PlayEvent) {
        // Sliding is allowed only for a non-ad video while the home tab is selected; for example,
        // an ad on the home tab locks the pager.
        viewPager.canScroll = !event.isAd && BottomTab.bottomTabIndex == BottomTab.TAB_HOME
        // For an ad, or for the user already shown, the page is left as it is with its loaded
        // data.
        if (event.isAd || event.userIdCode == userFragment.userIdCode) {
            return
        }
        // Clears shown data only once the page has a view; before that there is nothing on screen
        // to reset.
        if (userFragment.view != null) {
            userFragment.clearData()
        }
        // Both the fragment and its presenter hold the user id, and setting only one of them would
        // leave the two disagreeing.
        userFragment.userIdCode = event.userIdCode
        userFragment.presenter.userIdCode = event.userIdCode
    }

    @Subscribe
    fun onBottomTabEvent(event: BottomTabEvent) {
        // Leaving the home tab locks sliding; coming back to home does not unlock it here, and
        // onPlayEvent sets it again.
        if (event.index != BottomTab.TAB_HOME) {
            viewPager.canScroll = false
        }
    }

    override fun onBackPressed() {
        // On the user page, back first slides to the feed instead of leaving.
        if (viewPager.currentItem == 1) {
            viewPager.currentItem = 0
            return
        }
        // MainFragment gets the next chance, and the activity's default back handling runs only
        // when it returns false.
        if (!mainFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }
}
