/*
 * Bottom tab bar that inflates five tab views, turns each tap into a sticky BottomTabEvent on
 * EventBus, and redraws the icons, label colors and background for the chosen tab. The init block
 * fills the icon map first; then each constructor calls init() to inflate, tag and wire the
 * children and select Home. The selected index lives in a companion field shared by every
 * instance, and MainFragment reads it to handle back presses.
 */
package com.pelvavo.ishow.ui.main

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.ArrayMap
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.util.Router

import org.greenrobot.eventbus.EventBus

/**
Description: MainFragment 底部Tab栏
 */
class BottomTab : ConstraintLayout {

    private val page: String
        get() = AnalyticsUtil.PAGE_FOOTER

    /**
     * Casts the view's context to Activity, so reading this throws ClassCastException when the bar
     * has any other kind of context.
     */
    private val stage: String
        get() = AnalyticsUtil.getCurStage(this.context as Activity)

    private var tabsLayout: ConstraintLayout? = null

    /**
     * Keyed by tab index 0 to 4, and setStyle looks icons up by child position, so every child of
     * tabsLayout needs an entry here.
     */
    private var arrayMap: ArrayMap<Int, TabImage>? = null

    private var ivInfoNotify: View? = null

    init {
        // Runs after the superclass constructor but before any constructor body, so the map is
        // filled before init() calls setStyle.
        initImages()
    }

    private fun initImages() {
        this.arrayMap = ArrayMap(4)
        arrayMap!![0] = (TabImage(R.drawable.tab_home, R.drawable.tab_home_selected))
        arrayMap!![1] = (TabImage(R.drawable.tab_announce, R.drawable.tab_announce_selected))
        arrayMap!![2] = (TabImage(R.drawable.tab_feeds, R.drawable.tab_feeds_selected))
        arrayMap!![3] = (TabImage(R.drawable.tab_artist, R.drawable.tab_artist_selected))
        arrayMap!![4] = (TabImage(R.drawable.tab_my, R.drawable.tab_my_selected))
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_bottom_tab, this)
        tabsLayout = findViewById(R.id.tabs_layout)
        ivInfoNotify = findViewById(R.id.iv_info_notify)
        val childCount = tabsLayout!!.childCount
        for (i in 0 until childCount) {
            val child = tabsLayout!!.getChildAt(i)
            // The tag carries the child's position into the shared listener; for example, the
            // third child gets tag 2 and selects TAB_FEEDS.
            child.tag = i
            child.setOnClickListener { v: View ->
                val index = v.tag as Int
                onTabSelected(index)
            }
        }
        bottomTabIndex = TAB_HOME
        setStyle(bottomTabIndex)
    }

    fun select(index: Int) {
        onTabSelected(index)
    }

    fun showNotify(hasNotify: Boolean) {
        Log.d("BottomTab", "showNotify()")
        // Posted to the view's message queue, so the visibility change runs on the UI thread
        // whichever thread calls this.
        ivInfoNotify!!.post { ivInfoNotify!!.visibility = if (hasNotify) VISIBLE else GONE }
    }

    private fun onTabSelected(index: Int) {
        when (index) {
            TAB_ARTIST -> {
            }
            TAB_ANNOUNCE -> {
            }
            // Without a login, the user is sent to log in and the method returns early, so no
            // event is posted and the selection stays unchanged.
            TAB_MY -> if (!LoginManager.getInstance().isLogined) {
                Router.goLogin()
                return
            } else {
                showNotify(false)
                clickAnalytics("personal")
            }
            TAB_HOME -> {
                clickAnalytics("main")
            }
        }
        // Feeds, artist and announce reach this point with no analytics call. Because the event is
        // posted sticky, EventBus keeps it as the last BottomTabEvent.
        val event = BottomTabEvent()
        event.index = index
        EventBus.getDefault().postSticky(event)
        bottomTabIndex = index
        setStyle(index)
    }

    private fun clickAnalytics(buttonId: String) {
        val params = ArrayMap<String, String>(1)
        params["curStage"] = stage
        AnalyticsUtil.onEvent(page, buttonId, params)
    }

    private var topTabIndex = 1

    fun setTopTabIndex(index: Int) {
        this.topTabIndex = index
        setBgStyle()
    }

    private fun setBgStyle() {
        if (bottomTabIndex == TAB_HOME) {
            setBackgroundColor(Color.TRANSPARENT)
        } else {
            setBackgroundColor(Color.parseColor("#201F25"))
        }
    }

    private fun setStyle(selectedIndex: Int) {
        setBgStyle()
        val childCount = tabsLayout!!.childCount
        for (i in 0 until childCount) {
            // Each tab must be a ViewGroup with the icon as its first child and the label as its
            // second; any other layout shape throws ClassCastException.
            val child = tabsLayout!!.getChildAt(i) as ViewGroup
            val ivIcon = child.getChildAt(0) as ImageView
            val tvText = child.getChildAt(1) as TextView
            if (selectedIndex == i) {
                ivIcon.setImageResource(arrayMap!![i]!!.resSelected)
                // -0x1 is 0xFFFFFFFF, which is opaque white.
                tvText.setTextColor(-0x1)
            } else {
                ivIcon.setImageResource(arrayMap!![i]!!.resNormal)
                tvText.setTextColor(resources.getColor(R.color.bottom_text_gray))
            }
        }
    }

    inner class TabImage(var resNormal: Int, var resSelected: Int)

    companion object {
        const val TAB_HOME = 0
        const val TAB_ANNOUNCE = 1
        const val TAB_FEEDS = 2
        const val TAB_ARTIST = 3
        const val TAB_MY = 4
        /**
         * Only this class can write it; MainFragment.onBackPressed reads it to pick the page that
         * handles back.
         */
        var bottomTabIndex = 0
            private set
    }
}
