/*
 * Shows the recommended crew list in a RecyclerView below the status bar, with pull-to-refresh, a
 * search button that opens a web page, a loading view and an error text that retries when tapped.
 * onViewCreated builds the presenter, then initCertified creates the adapter, links adapter and
 * presenter in both directions and starts the first refresh. The presenter answers through
 * showLoading, onSuccess and onError. While the view exists, the fragment also listens on the
 * default EventBus for bottom tab changes.
 */
package com.pelvavo.ishow.ui.main.filmcrew.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.main.BottomTabEvent
import com.pelvavo.ishow.ui.widget.LoadingView
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.Router
import com.pelvavo.ishow.util.ToastHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CrewListFragment : BaseFragment(), CrewListContract.CrewListView {

    override lateinit var presenter: CrewListContract.CrewListPresenter

    private var isShow = true
    private var bottomTabIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Registered here and unregistered in onDestroyView, so the subscription follows the
        // view's lifetime rather than the fragment's.
        EventBus.getDefault().register(this)

        return inflater.inflate(R.layout.frag_crew_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = CrewListContract.CrewListPresenter(this)

        // Top padding equal to the status bar height keeps content below the bar. The same amount
        // shifts the refresh spinner's start and end offsets, e.g. a 60 px bar moves both down by
        // 60 px.
        val statusBarHeight = DisplayUtils.getStatusBarHeightPx(context!!)
        view.setPadding(0, statusBarHeight, 0, 0)

        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            Router.goWeb(context!!, UrlHelper.getInstance().getUrlBean()?.searchIndexUrl)
        }

        val end = statusBarHeight + requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).progressViewEndOffset
        val start = statusBarHeight + requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).progressViewStartOffset
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).setProgressViewOffset(false, start, end)
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).setOnRefreshListener {
            // The swipe spinner is hidden at once, and progress is shown by the LoadingView
            // through showLoading instead.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).isRefreshing = false
            presenter.refresh()
        }

        initCertified()
    }

    private fun initCertified() {
        val adapter = CrewListAdapter()
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_crew).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_crew).adapter = adapter

        // Both links must be set before refresh, because the presenter's response callback writes
        // into its adapter.
        adapter.presenter = presenter
        presenter.adapter = adapter
        presenter.refresh()
    }

    /**
     * Every loading change also hides the error text, so a retry clears a previous error.
     */
    override fun showLoading(show: Boolean) {
        view?.findViewById<LoadingView>(R.id.loading_view)?.visibility = if (show) View.VISIBLE else View.GONE

        view?.findViewById<TextView>(R.id.tv_error)?.visibility = View.GONE
    }

    override fun onSuccess() {
        showLoading(false)
        view?.findViewById<TextView>(R.id.tv_error)?.visibility = View.GONE
    }

    /**
     * Only a failed refresh shows the error text, which triggers a new refresh when tapped. A
     * failed load-more keeps the current list and shows a toast.
     */
    override fun onError(refresh: Boolean) {
        showLoading(false)
        if (refresh) {
            view?.findViewById<TextView>(R.id.tv_error)?.visibility = View.VISIBLE

            view?.findViewById<TextView>(R.id.tv_error)?.setOnClickListener {
                presenter.refresh()
                requireView().findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            }
        } else {
            ToastHelper.toast("无法加载更多数据")
        }
    }

    /**
     * Stores the index of the selected bottom tab. isShow is true only while index 1 is selected.
     */
    @Subscribe
    fun onBottomTabEvent(event: BottomTabEvent) {
        isShow()
        bottomTabIndex = event.index
        isShow()
    }

    private fun isShow(): Boolean {
        return bottomTabIndex == 1
    }

    companion object {

        fun newInstance(): CrewListFragment {
            return CrewListFragment()
        }
    }
}
