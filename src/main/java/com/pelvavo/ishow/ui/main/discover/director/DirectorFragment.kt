/*
 * Shows the director list inside a pull-to-refresh layout. The content and the refresh spinner are
 * pushed down below the status bar and a 58dp header. The fragment creates a DirectorAdapter,
 * hands it to the presenter and the RecyclerView, and starts the first load with the spinner
 * showing. Every presenter callback simply stops the spinner. Between onCreateView and
 * onDestroyView the fragment listens on EventBus, passing follow events to the adapter and
 * bottom-tab events to page analytics, and it also reports page start and end from resume, pause
 * and visibility-hint changes.
 */
package com.pelvavo.ishow.ui.main.discover.director

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.main.BottomTabEvent
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.util.DisplayUtils
import kotlinx.android.synthetic.main.new_frag_director.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DirectorFragment : BaseFragment(), DirectorContract.DirectorView {

    companion object {
        private var TAG = "DirectorFragment"
        fun newInstance(): DirectorFragment {
            val fragment = DirectorFragment()
            // The constructor assigns itself to fragment.presenter, so the discarded result is
            // still reachable through the fragment.
            DirectorContract.DirectorPresenter(fragment)
            return fragment
        }
    }

    override lateinit var presenter: DirectorContract.DirectorPresenter
    private var adapter: DirectorAdapter? = null
    private var visibleToUser = false
    /**
     * Makes the first onResume skip onPageStart; later resumes report it.
     */
    private var firstShown = true
    /**
     * Stays -1 until the first BottomTabEvent arrives.
     */
    private var currentBottomIndex = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.new_frag_director, container, false)
        // Paired with the unregister call in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Example: a 72px status bar plus 58dp at density 3 (174px) gives a top padding of 246px.
        val paddingTop = DisplayUtils.getStatusBarHeightPx(context!!) + DisplayUtils.dp2px(context!!, 58f)
        view.setPadding(0, paddingTop, 0, 0)
        // Covers a fragment that was not created through newInstance; the constructor assigns
        // presenter here.
        if (!this::presenter.isInitialized) {
            DirectorContract.DirectorPresenter(this)
        }
        // shift the refresh indicator down by the same top padding
        val startOffset = paddingTop + swipe_layout.progressViewStartOffset
        val endOffset = paddingTop + swipe_layout.progressViewEndOffset
        swipe_layout.setProgressViewOffset(false, startOffset, endOffset)

        // init pull refresh component
        swipe_layout.setOnRefreshListener {
            presenter.refresh()
        }

        swipe_layout.setOnRefreshListener {
            presenter.refresh()
        }

        // init recycler view
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        rv_directors.layoutManager = layoutManager

        adapter = DirectorAdapter()
        // The adapter must be set before start, because load results are written into it.
        presenter.setAdapter(adapter!!)
        rv_directors.adapter = adapter
        presenter.start()
        // Setting this in code does not call the refresh listener, so the spinner is turned on by
        // hand for the first load.
        swipe_layout.isRefreshing = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        if (!firstShown && isShown) {
            onPageStart()
        }
        firstShown = false
    }

    override fun onPause() {
        super.onPause()
        if (isShown) {
            onPageEnd()
        }
    }

    @Subscribe
    fun onFollowEvent(followEvent: FollowEvent) {
        adapter!!.onFollowEvent(followEvent)
    }

    @Subscribe
    fun onBottomTabEvent(bottomTabEvent: BottomTabEvent) {
        // Compares the shown state before and after recording the tab index, and reports page
        // start or end only when that state changes.
        val firstShown = isShown
        currentBottomIndex = bottomTabEvent.index
        val secondState = isShown
        if (firstShown == secondState) {
            return
        }
        if (secondState) {
            onPageStart()
        } else {
            onPageEnd()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d(TAG, "setUserVisibleHint: $isVisibleToUser")
        // Ignores repeated hints carrying the same value, so each start or end is reported once
        // per change.
        if (this.visibleToUser == isVisibleToUser) {
            return
        }
        this.visibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            onPageStart()
        } else {
            onPageEnd()
        }
    }

    /**
     * Returns true here, so onResume, onPause and onBottomTabEvent treat the page as shown.
     */
    private val isShown: Boolean
        private get() {
            return true
        }

    private fun onPageStart() {
        AnalyticsUtil.onPageStart(AnalyticsUtil.PAGE_DIRECTOR_AREA)
    }

    private fun onPageEnd() {
        AnalyticsUtil.onPageEnd(AnalyticsUtil.PAGE_DIRECTOR_AREA)
    }

    /**
     * All three callbacks end the spinner the same way whatever the outcome; the safe call allows
     * for the view already being gone.
     */
    override fun onNoData() {
        swipe_layout?.isRefreshing = false
    }

    override fun onSuccess() {
        swipe_layout?.isRefreshing = false
    }

    override fun onError() {
        swipe_layout?.isRefreshing = false
    }
}
