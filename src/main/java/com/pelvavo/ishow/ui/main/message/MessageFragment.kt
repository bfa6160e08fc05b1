/*
 * Shows the message screen as a full-screen dialog: a refreshable list fed by
 * MessageContract.MessagePresenter, plus fans, like and comment entries that each have a red-dot
 * badge. Lifecycle callbacks and the visibility hint drive list refreshes and page-start/page-end
 * analytics. While its view exists, the fragment is subscribed to EventBus, so NotifyEvent posts
 * from MessageUtil refresh the list and light badges. Badge state is read back from the
 * MessageUtil flags on every resume, so a dot set while the screen was away appears again. Tapping
 * an entry opens its detail screen and hides its dot.
 */
package com.pelvavo.ishow.ui.main.message

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.ui.main.BottomTabEvent
import com.pelvavo.ishow.ui.main.message.fans.FansFragment
import com.pelvavo.ishow.ui.main.message.obj.MsgObjectFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : FullScreenDialogFragment(), MessageContract.MessageView {

    companion object {
        private var TAG = "MessageFragment"
        /**
         * Adds the dialog through a transaction with tag msg_Frag and no container. The presenter
         * is constructed with the fragment and its reference is discarded, so the link between the
         * two is left to that constructor.
         */
        fun show(fragmentActivity: FragmentActivity) {
            val dialogFragment = MessageFragment()
            MessageContract.MessagePresenter(dialogFragment)
            fragmentActivity.supportFragmentManager.beginTransaction().add(dialogFragment, "msg_Frag").commit()
        }
    }

    /**
     * Set once the presenter reports a finished load through onLoadFinish.
     */
    @Volatile
    private var hasLazyLoaded = false
    override lateinit var presenter: MessageContract.MessagePresenter
    /**
     * Last value passed to setUserVisibleHint, kept so that repeated hints with the same value can
     * be ignored.
     */
    private var visibleToUser = false
    override val adapter = MessageAdapter(this@MessageFragment)
    /**
     * True until the first onResume, which skips reporting a page start.
     */
    private var firstShown = true
    private val currentBottomIndex = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_message, container, false)
        // Registered here and unregistered in onDestroyView, so each registration spans one view
        // lifetime; EventBus throws if the same subscriber registers twice, so these two calls
        // must stay paired.
        EventBus.getDefault().register(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The constructor's result is discarded, so presenter becomes initialized only if that
        // constructor assigns it; init() reads presenter right after this and would throw on an
        // uninitialized lateinit.
        if (!::presenter.isInitialized) MessageContract.MessagePresenter(this)
        init()
        initClick()
    }

    private fun init() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            presenter.refresh()
        }
        requireView().findViewById<TextView>(R.id.tv_fans).setOnClickListener {
            MessageUtil.hasNewFans = false
            requireView().findViewById<ImageView>(R.id.iv_fans_notify).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.img_fans).setOnClickListener {
            MessageUtil.hasNewFans = false
            requireView().findViewById<ImageView>(R.id.iv_fans_notify).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_comment).setOnClickListener {
            MessageUtil.hasNewComment = false
            requireView().findViewById<ImageView>(R.id.iv_comment_notify).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.img_comment).setOnClickListener {
            MessageUtil.hasNewComment = false
            requireView().findViewById<ImageView>(R.id.iv_comment_notify).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_like).setOnClickListener {
            MessageUtil.hasNewLike = false
            requireView().findViewById<ImageView>(R.id.iv_like_notify).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.img_like).setOnClickListener {
            MessageUtil.hasNewLike = false
            requireView().findViewById<ImageView>(R.id.iv_like_notify).visibility = View.GONE
        }
        // Sets up a vertical list bound to adapter, then refreshes once so the list loads as soon
        // as the view is ready.
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_msgs).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_msgs).adapter = adapter
        presenter.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: ")
        // Only resumes after the first one report a page start, and since isShown() returns true,
        // every later resume does. The red dots are then rebuilt from the MessageUtil flags, so a
        // push that arrived while the view was gone still shows its badge; for example, hasNewFans
        // being true lights iv_fans_notify through code 100002.
        if (firstShown) {
            firstShown = false
        } else {
            if (isShown()) {
                onPageStart()
            }
        }
        if (MessageUtil.hasNewComment) {
            showRedDot("100003")
        }
        if (MessageUtil.hasNewFans) {
            showRedDot("100002")
        }
        if (MessageUtil.hasNewLike) {
            showRedDot("100004")
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause: ")
        // Pairs with the page start in onResume; because isShown() returns true, each pause ends
        // the analytics page.
        if (isShown()) {
            onPageEnd()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d(TAG, "setUserVisibleHint: $isVisibleToUser")
        // Repeated hints with the same value return early, so the refresh and the start/end
        // analytics calls fire once per change.
        if (visibleToUser == isVisibleToUser) {
            return
        }
        visibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            if (!hasLazyLoaded) {

            }
            // Becoming visible reloads the list and starts the analytics page, while becoming
            // hidden ends it. presenter must already be set here, because an earlier hint would
            // throw on the lateinit.
            presenter.refresh()
            onPageStart()
        } else {
            onPageEnd()
        }
    }

    private fun onPageStart() {
        Log.d(TAG, "onPageStart: ")
        AnalyticsUtil.onPageStart(AnalyticsUtil.PAGE_MESSAGE)
    }

    private fun onPageEnd() {
        Log.d(TAG, "onPageEnd: ")
        AnalyticsUtil.onPageEnd(AnalyticsUtil.PAGE_MESSAGE)
    }

    private fun clickAnalytics(button: String) {
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_MESSAGE, button, null)
    }

    @Subscribe
    fun onBottomTabEvent(bottomTabEvent: BottomTabEvent) {

    }

    /**
     * Taken on the main thread: the IM SDK posts this event on its own thread, and the list and
     * views change here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotifyEvent(event: NotifyEvent) {
        // IM messages are passed to the presenter unchanged; push events reload the list and light
        // the badge named by pushType.
        if (event.isImMessage) {
            presenter.onImMessageNotify(event)
        } else {
            if (!hasLazyLoaded) {

            }
            presenter.refresh()
            // isEmpty is true for null as well as for an empty string, so the !! below only sees a
            // non-empty code. A code that showRedDot does not know leaves every dot unchanged.
            if (!TextUtils.isEmpty(event.pushType)) {
                showRedDot(event.pushType!!)
            }
        }
    }

    /**
     * Maps a push code to its badge: 100002 is fans, 100003 is comment and 100004 is like, and any
     * other string is ignored. It uses requireView(), so it must only run while the view exists.
     */
    private fun showRedDot(type: String) {
        when (type) {
            "100002" -> {
                requireView().findViewById<ImageView>(R.id.iv_fans_notify).visibility = View.VISIBLE
            }
            "100003" -> {
                requireView().findViewById<ImageView>(R.id.iv_comment_notify).visibility = View.VISIBLE
            }
            "100004" -> {
                requireView().findViewById<ImageView>(R.id.iv_like_notify).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Marks the first load as done and shows tv_info, the empty-state text, only when there is no
     * data.
     */
    override fun onLoadFinish(hasData: Boolean) {
        hasLazyLoaded = true
        requireView().findViewById<TextView>(R.id.tv_info)?.visibility = if (hasData) View.GONE else View.VISIBLE
    }

    /**
     * Uses view?. so that a call arriving after the view is destroyed does nothing.
     */
    override fun showRefreshing(show: Boolean) {
        view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.isRefreshing = show
    }

    private fun initClick() {
        //粉丝点击
        val fansListener = View.OnClickListener {
            // The icon and the label of each entry share one listener. That listener opens the
            // entry's detail screen, hides its dot with INVISIBLE and logs a click event named
            // fans, like or comment; activity!! requires the fragment to be attached at click
            // time.
            FansFragment.show(activity!!)
            requireView().findViewById<ImageView>(R.id.iv_fans_notify).visibility = View.INVISIBLE
            clickAnalytics("fans")
        }
        requireView().findViewById<ImageView>(R.id.img_fans).setOnClickListener(fansListener)
        requireView().findViewById<TextView>(R.id.tv_fans).setOnClickListener(fansListener)
        //赞点击
        val likeListener = View.OnClickListener {
            MsgObjectFragment.show(activity!!, "4")
            requireView().findViewById<ImageView>(R.id.iv_like_notify).visibility = View.INVISIBLE
            clickAnalytics("like")
        }
        requireView().findViewById<ImageView>(R.id.img_like).setOnClickListener(likeListener)
        requireView().findViewById<TextView>(R.id.tv_like).setOnClickListener(likeListener)
        //评论点击
        val commentListener = View.OnClickListener {
            MsgObjectFragment.show(activity!!, "3")
            requireView().findViewById<ImageView>(R.id.iv_comment_notify).visibility = View.INVISIBLE
            clickAnalytics("comment")
        }
        requireView().findViewById<ImageView>(R.id.img_comment).setOnClickListener(commentListener)
        requireView().findViewById<TextView>(R.id.tv_comment).setOnClickListener(commentListener)
        //刷新
        requireView().findViewById<TextView>(R.id.tv_info).setOnClickListener {
            presenter.refresh()
        }
    }

    //是否是用户可见的Tab
    private fun isShown(): Boolean {
        // Returns true unconditionally, so the checks in onResume and onPause always pass.
        return true
    }
}
