/*
 * Shows a vertically paged video feed for one home top tab and starts or stops playback as that
 * page becomes visible or hidden. The list uses a PagerSnapHelper so each fling settles on one
 * PlayView, and the adapter is handed to a presenter that reports back through onSuccess, onError
 * and showLoading. Visibility is derived from three values (slide side, bottom tab and the global
 * top tab) that EventBus events update, and handlers compare isShown before and after each change
 * so play state changes only on a transition. Other events pass comment, collect and follow
 * changes to the adapter or restyle the user button.
 */
package com.pelvavo.ishow.ui.main.home.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.comment.CommentEvent
import com.pelvavo.ishow.ui.login.LoginEvent
import com.pelvavo.ishow.ui.main.BottomTab
import com.pelvavo.ishow.ui.main.BottomTabEvent
import com.pelvavo.ishow.ui.main.OnSlideEvent
import com.pelvavo.ishow.ui.main.home.TopTabHome
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.play.HideOrShowOfPlayViewEvent
import com.pelvavo.ishow.ui.play.PlayView
import com.pelvavo.ishow.ui.share.CollectEvent
import com.pelvavo.ishow.ui.web.LogoutEvent
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.Router

import kotlinx.android.synthetic.main.frag_videos.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VideosFragment : BaseFragment(), VideosContract.VideosView {

    override lateinit var presenter: VideosContract.VideosPresenter

    private var TAG = "VideosFragment"

    private fun log(msg: String) {
        LLog.d(TAG, msg)
    }

    /**
     * Tab type this fragment serves; publicly readable but only set inside the class, by
     * newInstance or from the arguments in onCreateView, and compared against
     * TopTabHome.topTabType in isShown.
     */
    var initTopType = 2
        private set

    /**
     * Both start at the values isShown requires, so a new fragment counts as shown as soon as its
     * top tab is the current one.
     */
    private var slideIndex = OnSlideEvent.HAS_SLIDE_TO_VIDEO
    private var bottomIndex = BottomTab.TAB_HOME
    private var adapter: VideosAdapter

    private var llm: LinearLayoutManager? = null

    private var snapHelper: PagerSnapHelper? = null

    /**
     * Fragment-level page position compared by onHideOrShowEvent, so only events whose position
     * matches it toggle the user button.
     */
    private var position: Int = 0

    init {
        adapter = VideosAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Registered here and unregistered in onDestroyView, so the handlers that touch views such
        // as cl_user and swipe_layout are subscribed only while the view exists.
        EventBus.getDefault().register(this)
        // newInstance keeps the tab type in the arguments too, so a fragment the system recreates
        // gets it back here and the presenter gets the fragment's tab type.
        initTopType = arguments?.getInt("init_top_type", initTopType) ?: initTopType
        // The presenter is created here, before onViewCreated gives it the adapter and starts it.
        presenter = VideosContract.VideosPresenter(this, initTopType)
        return inflater.inflate(R.layout.frag_videos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        swipe_layout.setOnRefreshListener {
            presenter.refresh()
        }

        // The status bar height is added to both spinner offsets; with a 24 px status bar the
        // refresh spinner travels the same path 24 px lower, clear of the bar.
        val statusBarHeightPx = DisplayUtils.getStatusBarHeightPx(context!!)
        swipe_layout.setProgressViewOffset(
            false,
            statusBarHeightPx + swipe_layout.progressViewStartOffset,
            statusBarHeightPx + swipe_layout.progressViewEndOffset
        )

        // Keep the user button below the status bar
        run {
            val lp = cl_user.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = statusBarHeightPx + DisplayUtils.dp2px(context!!, 10f)
        }

        llm = LinearLayoutManager(context)
        llm?.orientation = LinearLayoutManager.VERTICAL
        llm?.recycleChildrenOnDetach = true
        rv_videos.layoutManager = llm
        // Makes each fling stop on a single item; the scroll listener later asks it for that item
        // through findSnapView.
        snapHelper = PagerSnapHelper().apply {
            attachToRecyclerView(rv_videos)
        }
        adapter.tabType = initTopType
        rv_videos.adapter = adapter

        // Off-screen pages are not kept in the item view cache, so a page scrolled back into view
        // is bound again.
        rv_videos.setItemViewCacheSize(0)

        rv_videos.addOnScrollListener(scrollListener)

        if (presenter == null) {
            presenter = VideosContract.VideosPresenter(this, initTopType)
        }
        // The presenter gets the adapter before start() is called.
        presenter.setAdapter(adapter)
        presenter.start()

        initViews()
    }

    override fun onResume() {
        super.onResume()

        // Only the fragment whose tab is currently shown logs the page start and resumes; other
        // tabs stay paused.
        if (isShown()) {
            AnalyticsUtil.onPageStart(AnalyticsUtil.PAGE_MAIN)
            resumePlay()
        }
    }

    override fun onPause() {
        super.onPause()

        if (isShown()) {
            AnalyticsUtil.onPageEnd(AnalyticsUtil.PAGE_MAIN)
            pausePlay()
        }
    }

    override fun onStop() {
        super.onStop()
        // Paired with presenter.start() in onViewCreated.
        presenter.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Pauses or resumes from the visibility hint alone, without checking isShown.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LLog.d(TAG, "setUserVisibleHint : " + isVisibleToUser)
        if (isVisibleToUser) resumePlay()
        else {
            pausePlay()
        }
    }

    private fun initViews() {
        setUserButtonStyle()

        // Hides the no-network layout before asking the presenter to reload.
        txt_retry.setOnClickListener {
            layout_no_network.visibility = View.GONE
            presenter.reloadWhileError()
        }

        tv_error_info.setOnClickListener {
            tv_error_info.visibility = View.GONE
            presenter?.apply {
                reloadWhileError()
            }

        }
    }

    /**
     * Runs at view setup and again on every login or logout event, so the background and the click
     * target follow the current login state.
     */
    private fun setUserButtonStyle() {
        if (LoginManager.getInstance().isLogined) {
            cl_user.setBackgroundResource(R.drawable.videos_logined_button)
            cl_user.setOnClickListener {
                // userIdCode is asserted non-null because this branch runs only while logged in.
                Router.goUser(context!!, LoginManager.getInstance().userIdCode!!, 1)
            }
        } else {
            cl_user.setBackgroundResource(R.drawable.videos_login_button)
            cl_user.setOnClickListener {
                Router.goLogin()
            }
        }
    }

    private fun resumePlay() {
        adapter.resume()
    }

    private fun pausePlay() {
        adapter.pause()
    }

    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}

            // Only the idle state is handled: once scrolling stops, the snapped view is the page
            // in focus, so its needPause flag is cleared, the adapter resumes that page, and its
            // play info is shown and then hidden after a delay.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        var playView = snapHelper?.findSnapView(llm!!) as? PlayView
                        playView?.apply {
                            needPause = false
                            adapter.resume(this)
                            this@VideosFragment.position = position

                            showPlayInfo()
                            hidePlayInfoDelayed()
                        }
                    }
                }
            }
        }

    /**
     * Does nothing when visibility did not change. Becoming hidden pauses before ending the page
     * analytics, and becoming shown starts them before resuming.
     */
    private fun onShowAndPlay(prevShow: Boolean, currentShow: Boolean) {
        if (prevShow == currentShow) {
            return
        }

        if (currentShow) {
            AnalyticsUtil.onPageStart(AnalyticsUtil.PAGE_MAIN)
            resumePlay()
        } else {
            pausePlay()
            AnalyticsUtil.onPageEnd(AnalyticsUtil.PAGE_MAIN)
        }
    }

    override fun isShown(): Boolean {
        val currentTopType = TopTabHome.topTabType
        log("isShown:  currentTopType= $currentTopType, initTopType=$initTopType")
        // Shown while the video side, the home bottom tab and this fragment's top tab are all
        // current, so only one tab's page plays.
        return slideIndex == OnSlideEvent.HAS_SLIDE_TO_VIDEO && bottomIndex == BottomTab.TAB_HOME &&
                currentTopType == initTopType
    }

    @Subscribe
    fun onBottomTabEvent(event: BottomTabEvent) {
        // Leaving the home bottom tab pauses the feed and coming back resumes it.
        val prevShow = isShown()
        bottomIndex = event.index
        onShowAndPlay(prevShow, isShown())
    }

    @Subscribe
    public fun onSlideEvent(event: OnSlideEvent) {
        log("onSlideEvent()")

        val prevShow = isShown()
        slideIndex = event.slideTo
        val currentShow = isShown()

        // Compares shown state before and after the slide: moving to the user side while shown
        // pauses playback, and returning resumes only if the bottom tab and top tab also match.
        // Unlike onShowAndPlay, no analytics are logged here.
        when (event.slideTo) {
            OnSlideEvent.HAS_SLIDE_TO_USER -> {
                if (prevShow && !currentShow) {
                    pausePlay()
                }
            }
            OnSlideEvent.HAS_SLIDE_TO_VIDEO -> {
                log("onSlideEvent()  HAS_SLIDE_TO_VIDEO")
                if (!prevShow && currentShow) {
                    log("onSlideEvent()  HAS_SLIDE_TO_VIDEO  resume()")
                    resumePlay()
                }
            }
        }
    }

    companion object {

        /**
         * The tab type is stored both in the field and in the arguments; the TAG suffix separates
         * each tab's logs, e.g. tab 2 logs as "VideosFragment_2".
         */
        fun newInstance(tabType: Int): VideosFragment {
            LLog.d("VideosFragment", "newInstance()  initTopType=" + tabType)
            val fragment = VideosFragment().apply {
                TAG += "_" + tabType
                initTopType = tabType
                arguments = Bundle().apply { putInt("init_top_type", tabType) }
            }
            return fragment
        }
    }


    @Subscribe
    public fun onCommentEvent(event: CommentEvent) {
        // Only comment events whose objType is "1" reach the adapter, and objIdCode is asserted
        // non-null for those.
        if (event.objType == "1") {
            adapter.notifyComment(event.objIdCode!!)
        }
    }

    @Subscribe
    public fun onCollectEvent(event: CollectEvent) {
        adapter.notifyCollect(event)
    }

    @Subscribe
    public fun onFollowEvent(event: FollowEvent) {
        LLog.d(TAG, "onFollowEvent: ${event.userIdCode}, ${event.hasFollowed}" )
        adapter.updateFollowStatus(event)
    }

    @Subscribe
    public fun onLoginEvent(event: LoginEvent) {
        setUserButtonStyle()
    }

    @Subscribe
    public fun onLogoutEvent(event: LogoutEvent) {
        setUserButtonStyle()
    }

    @Subscribe
    public fun onHideOrShowEvent(event: HideOrShowOfPlayViewEvent) {
        // Events for any page other than the recorded position are ignored.
        if (position == event.position) {
            if (event.show) {
                cl_user.visibility = View.VISIBLE
            } else {
                cl_user.visibility = View.GONE
            }
        }
    }

    override fun onSuccess() {
        swipe_layout.isRefreshing = false
    }

    /**
     * Stops the spinner and shows tv_error_info, which hides itself and reloads when tapped.
     */
    override fun onError() {
        swipe_layout.isRefreshing = false
        tv_error_info.visibility = View.VISIBLE
    }

    /**
     * The presenter drives the refresh spinner directly, both to show and to hide it.
     */
    override fun showLoading(show: Boolean) {
        swipe_layout.isRefreshing = show
    }

}
