/*
 * Shows an auto-scrolling ticker of notice texts on a ViewPager over a large virtual page range.
 * Init inflates the layout, tracks drag state and requests notices from Repo. On success, bindData
 * hands the list to the adapter, jumps to the middle of the range and starts the timer. The ticker
 * Runnable advances one page every interval on the main handler and reschedules itself through
 * anim, and attach and detach start and stop it. There are no indicators, and failed requests
 * leave the ticker empty.
 */
package com.pelvavo.ishow.ui.main.filmcrew.recommend.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.pelvavo.ishow.R
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.response.filmcrew.NoticeListResponse

import kotlinx.android.synthetic.main.widget_crew_notice.view.*

import java.util.ArrayList

class NoticeView : ConstraintLayout {
    private lateinit var pagerAdapter: NoticePagerAdapter
    private val interval = 3000L
    /**
     * Cleared whenever the pager is not idle, so the ticker doesn't advance during a drag.
     */
    private var canScroll = true

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_crew_notice, this)
        pagerAdapter = NoticePagerAdapter()
        vp_notice.adapter = pagerAdapter
        vp_notice.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
                // State 0 is ViewPager's idle state.
                canScroll = state == 0
            }
        })

        loadData()
    }

    private fun loadData() {
        // A null data or list leaves the pager empty, and failures are ignored.
        Repo.getInstance().crewNoticeList(object : Repo.RequestListener<NoticeListResponse> {
            override fun onSuccess(data: NoticeListResponse) {
                data.data?.list?.let {
                    this@NoticeView.bindData(it)
                }
            }

            override fun onFailure(code: Int, msg: String) {

            }

        })
    }

    private fun bindData(array: ArrayList<NoticeListResponse.DataBean.NoticeBean>) {
        pagerAdapter.array = array
        pagerAdapter.notifyDataSetChanged()

        // With 4 notices the count is 4096 and the center is 2048. Since 2048 % 4 = 0, the first
        // notice shows with room to swipe both ways.
        val center = array.size * 512
        vp_notice.setCurrentItem(center, false)

        anim()
    }

    private fun anim() {
        // Removing first keeps a single pending post, whoever calls anim.
        ThreadManager.getMainHandler().removeCallbacks(ticker)
        if (isAttachedToWindow) {
            ThreadManager.getMainHandler().postDelayed(ticker, interval)
        }
    }

    private val ticker = object : Runnable {
        override fun run() {
            // The step is skipped during a drag, but the rescheduling below still runs.
            if (this@NoticeView.canScroll) {
                vp_notice.setCurrentItem(vp_notice.currentItem + 1, true)
            }
            anim()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only if data is already bound. Otherwise bindData starts the loop.
        if (pagerAdapter.array.isNotEmpty()) anim()
    }

    override fun onDetachedFromWindow() {
        // Stops the loop so the handler no longer posts for a detached view.
        ThreadManager.getMainHandler().removeCallbacks(ticker)
        super.onDetachedFromWindow()
    }

    class NoticePagerAdapter : PagerAdapter() {
        var array: ArrayList<NoticeListResponse.DataBean.NoticeBean> = arrayListOf()
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun getCount(): Int {
            // Gives 1024 virtual pages per notice, or zero pages when the list is empty.
            return array.size * 1024
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflate = LayoutInflater.from(container.context)
                .inflate(R.layout.item_notice, container, false)
            // The modulo maps a virtual position to a notice, and the fallback of 1 avoids a zero
            // divisor.
            val i = position % if (array.size == 0) 1 else array.size
            val noticeBean = array[i]

            inflate.findViewById<TextView>(R.id.tv_notice).let {
                it.text = noticeBean.notice
            }

            // The view is returned as the page key, matching the identity check in
            // isViewFromObject and the cast in destroyItem.
            container.addView(inflate)
            return inflate
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
