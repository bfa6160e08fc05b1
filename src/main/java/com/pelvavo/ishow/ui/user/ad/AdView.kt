/*
 * Shows a looping carousel of ad titles and advances it to the next page on a fixed timer. Ads
 * come from the AdHelper cache if it has a list, otherwise from a Repo request, and only ads whose
 * location list contains 2 are kept. The adapter reports 1024 times as many pages as there are ads
 * and maps each position back onto the list, so the pager starts in the middle and can be swiped
 * either way. A main-thread ticker moves one page at a time, is cancelled on detach and restarts
 * on attach once data exists, and a reflected Scroller gives each flip a fixed duration.
 */
package com.pelvavo.ishow.ui.user.ad

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.Scroller
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.viewpager.widget.ViewPager
import com.pelvavo.ishow.R
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.AdListRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.AdListResponse
import com.pelvavo.ishow.ui.splash.AdHelper
import com.pelvavo.ishow.util.Router

/**
 * 说明：广告轮播
 */
class AdView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private val pagerAdapter = PagerAdapter()

    /**
     * Serves both as the delay between automatic flips and as the animation length given to
     * FixedSpeedScroller.
     */
    private val interval: Long = 3200

    private fun init() {
        inflate(context, R.layout.widget_ad, this)

        findViewById<ViewPager>(R.id.vp_ad).adapter = pagerAdapter

        findViewById<ViewPager>(R.id.vp_ad).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // The ticker only advances when the pager is idle, so it never interrupts a user
                // drag or an unfinished flip.
                canScroll = state == ViewPager.SCROLL_STATE_IDLE
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {

            }
        })

        // 通过反射替换 ViewPager 的 Scroller，固定翻页时长
        try {
            // If the field lookup or assignment throws, the error is logged and the pager keeps
            // its default scroller and flip speed.
            val mScroller =
                Class.forName("androidx.viewpager.widget.ViewPager").getDeclaredField("mScroller")
            val scroller: Any = FixedSpeedScroller(
                context,
                LinearOutSlowInInterpolator()
            )
            (scroller as FixedSpeedScroller).mDuration = interval.toInt()
            mScroller.isAccessible = true
            mScroller[findViewById<ViewPager>(R.id.vp_ad)] = scroller
        } catch (e: Exception) {
            Log.e("AdView ", e.message)
        }

        loadData()
    }

    private var canScroll = true

    private fun loadData() {
        // A non-null cached list is used as is; only a null cache triggers a network request.
        val list = AdHelper.getInstance().getAdList()
        if (list != null) {
            bindData(list)
        } else {
            Repo.getInstance()
                .crewAdList(AdListRequest("1"), object : Repo.RequestListener<AdListResponse> {
                    override fun onSuccess(data: AdListResponse) {
                        data.data?.list?.let {
                            bindData(it)
                        }
                    }

                    // Failures are ignored, so the pager stays empty and no ticker is scheduled.
                    override fun onFailure(code: Int, msg: String) {
                    }
                })

        }
    }

    /**
     * Keeps only ads whose locationList contains 2, skipping ads with a null locationList, then
     * resets the adapter and starts the ticker.
     */
    private fun bindData(paramArray: ArrayList<AdListResponse.DataBean.AdBean>) {
        val list = arrayListOf<AdListResponse.DataBean.AdBean>()
        paramArray.forEach { adBean ->
            adBean.locationList?.let {
                if (it.contains(2)) {
                    list.add(adBean)
                }
            }
        }

        pagerAdapter.array = list
        pagerAdapter.notifyDataSetChanged()
        // Starts at the middle of the virtual range; with 3 ads the count is 3072 and the start is
        // 1536, which maps to the first ad. With no ads the start is 0.
        findViewById<ViewPager>(R.id.vp_ad).setCurrentItem(list.size * 512, false)
        anim()
    }


    /**
     * Always reschedules itself through anim(), so the loop continues even while a flip is skipped
     * because the pager is not idle.
     */
    private val ticker = Runnable {
        if (canScroll) {
            findViewById<ViewPager>(R.id.vp_ad).setCurrentItem(
                findViewById<ViewPager>(R.id.vp_ad).currentItem + 1,
                true
            )
        }
        anim()
    }

    private fun anim() {
        // Removing any pending ticker first keeps at most one copy queued, however often anim() is
        // called.
        ThreadManager.getMainHandler().removeCallbacks(ticker)
        if (isAttachedToWindow) {
            ThreadManager.getMainHandler().postDelayed(ticker, interval)
        }
    }

    /**
     * Resumes auto-scrolling after reattachment, but only if ads have already been bound.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pagerAdapter.array.isNotEmpty()) {
            anim()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ThreadManager.getMainHandler().removeCallbacks(ticker)
    }

    class PagerAdapter : androidx.viewpager.widget.PagerAdapter() {
        var array = arrayListOf<AdListResponse.DataBean.AdBean>()

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context).inflate(R.layout.item_ad, container, false)

            // Maps a virtual position onto the real list, so position 1537 with 3 ads shows index
            // 1. The fallback divisor of 1 avoids a modulo by zero.
            val pos = position % if (array.size == 0) {
                1
            } else {
                array.size
            }
            val bean = array[pos]
            view.findViewById<TextView>(R.id.tv_ad).apply {
                text = bean.title
            }
            view.apply {
                setOnClickListener {
                    bean.linkParam?.let {
                        it.linkUrl?.let { url ->
                            if (!TextUtils.isEmpty(url)) {
                                Router.goWeb(container.context, url)
                            }
                        }
                    }
                }
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * With no ads the count is 0, so instantiateItem is never called on an empty array.
         */
        override fun getCount(): Int {
            return array.size * 1024
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }

    /**
     * Makes every flip last mDuration milliseconds, whatever duration the caller asks for.
     */
    class FixedSpeedScroller : Scroller {
        var mDuration = 1200

        constructor(context: Context) : super(context)

        constructor(context: Context, interpolator: Interpolator) : super(context, interpolator)

        constructor(
            context: Context, interpolator: Interpolator, flywheel: Boolean
        ) : super(context, interpolator, flywheel)


        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {

            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        /**
         * The duration argument is ignored and mDuration is used instead.
         */
        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        fun getmDuration(): Int {
            return mDuration
        }

        fun setmDuration(duration: Int) {
            mDuration = duration
        }
    }
}
