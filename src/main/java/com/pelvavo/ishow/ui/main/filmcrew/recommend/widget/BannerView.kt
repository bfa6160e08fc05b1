/*
 * Shows an auto-advancing, looping carousel of ad images with a row of dot indicators. On
 * construction it inflates its layout and wires a page listener that tracks drag state and
 * highlights the matching dot. It then takes ads from AdHelper's cached list, or requests them
 * from Repo when there is none. bindData hands the list to the adapter, which reports 1024 virtual
 * pages per ad and maps each page back with a modulo, then jumps to the middle of that range. A
 * single Runnable on the main handler advances one page every interval, and attach and detach
 * start and stop it.
 */
package com.pelvavo.ishow.ui.main.filmcrew.recommend.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pelvavo.ishow.R
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.AdListRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.AdListResponse
import com.pelvavo.ishow.ui.splash.AdHelper
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router

import kotlinx.android.synthetic.main.widget_crew_banner.view.*

import java.util.ArrayList

class BannerView : ConstraintLayout {
    private lateinit var pagerAdapter: BannerPagerAdapter
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private val interval = 3000L
    /**
     * False while the pager is being dragged or settling. scrollTask skips its step then but still
     * reschedules.
     */
    private var canScroll = true

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_crew_banner, this)
        pagerAdapter = BannerPagerAdapter()
        vp_banner.adapter = pagerAdapter
        vp_banner.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // State 0 is ViewPager's idle state, so auto-advance resumes only once the pager
                // has stopped moving.
                canScroll = state == 0
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The position is the virtual page index, and select reduces it modulo the dot
                // count.
                select(position)
            }
        })

        loadData()
    }

    private fun loadData() {
        val listener = object : Repo.RequestListener<AdListResponse> {
            override fun onSuccess(data: AdListResponse) {
                data.data?.list?.let {
                    this@BannerView.bindData(it)
                }
            }

            override fun onFailure(code: Int, msg: String) {}
        }

        // A non-null cached list is bound directly and no request is sent. A failed request leaves
        // the banner empty.
        val adList = AdHelper.getInstance().getAdList()
        if (adList != null) {
            this.bindData(adList)
        } else {
            val request = AdListRequest("1")
            Repo.getInstance().crewAdList(request, listener)
        }
    }

    private fun bindData(array: ArrayList<AdListResponse.DataBean.AdBean>) {
        pagerAdapter.array = array
        pagerAdapter.notifyDataSetChanged()

        // This is half of the adapter's size*1024 count. With 3 ads it gives page 1536 of 3072,
        // and 1536 % 3 = 0, so the first ad shows with 1536 pages of room on either side.
        val center = array.size * 512
        vp_banner.setCurrentItem(center, false)

        initIndicator(array.size)

        // The dots are created only after the jump above, so any select triggered by that jump
        // found no children and returned early. This call highlights the starting dot.
        select(center)

        anim()
    }

    private fun initIndicator(size: Int) {
        for (i in 0 until size) {
            val inflate = LayoutInflater.from(context)
                .inflate(R.layout.banner_indicator_item, ll_indicator, false)
            ll_indicator.addView(inflate)
        }
    }

    /**
     * Highlights the dot at index modulo the child count and resets the others. The early return
     * before any dots exist also keeps the modulo from dividing by zero.
     */
    private fun select(index: Int) {
        if (ll_indicator.childCount == 0) {
            return
        }
        val i = index % ll_indicator.childCount
        for (j in 0 until ll_indicator.childCount) {
            val inner = ll_indicator.getChildAt(j).findViewById<View>(R.id.indicator_item)
            if (j == i) {
                inner.setBackgroundResource(R.drawable.banner_indicator_selected)
            } else {
                inner.setBackgroundResource(R.drawable.banner_indicator_unselected)
            }
        }
    }

    /**
     * Each run reschedules itself through anim, so the loop keeps going even when a drag
     * suppressed the step.
     */
    private val scrollTask = object : Runnable {
        override fun run() {
            if (canScroll) {
                vp_banner.setCurrentItem(vp_banner.currentItem + 1, true)
            }
            anim()
        }
    }

    private fun anim() {
        // Removing first keeps at most one pending post, so calls from bindData and
        // onAttachedToWindow don't stack up.
        ThreadManager.getMainHandler().removeCallbacks(scrollTask)
        // Nothing is posted while detached, and onAttachedToWindow restarts the loop.
        if (!isAttachedToWindow) {
            return
        }
        ThreadManager.getMainHandler().postDelayed(scrollTask, interval)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The count is zero until data arrives. In that case bindData starts the loop instead.
        if (pagerAdapter.count > 0) {
            anim()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops the loop so the handler no longer posts for a detached view.
        ThreadManager.getMainHandler().removeCallbacks(scrollTask)
        super.onDetachedFromWindow()
    }

    class BannerPagerAdapter : PagerAdapter() {
        var array: ArrayList<AdListResponse.DataBean.AdBean> = arrayListOf()
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun getCount(): Int {
            // Gives a large virtual page range for swiping in both directions. Zero ads gives zero
            // pages.
            return array.size * 1024
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflate = LayoutInflater.from(container.context)
                .inflate(R.layout.item_banner, container, false)

            // The fallback of 1 avoids a zero divisor. For example, page 1537 with 3 ads shows ad
            // 1.
            val i = position % if (array.size == 0) 1 else array.size
            val adBean = array[i]
            (inflate.findViewById<View>(R.id.iv_banner) as ImageView).let {
                ImageHelper.bindImage(it, adBean.imageUrl)
                it.setOnClickListener {
                    val url = adBean.linkParam?.linkUrl
                    // Clicks on an ad with a null or empty link do nothing.
                    if (url != null && !TextUtils.isEmpty(url)) {
                        Router.goWeb(container.context, url)
                    }
                }
            }

            // The inflated view is itself the page key, which matches isViewFromObject's identity
            // check and the cast in destroyItem.
            container.addView(inflate)
            return inflate
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }


    }
}
