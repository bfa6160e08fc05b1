/*
 * Hosts the crew list screen. It builds the presenter in onViewCreated, sets up the
 * pull-to-refresh layout and the RecyclerView with a CrewListAdapter, links the adapter and
 * presenter in both directions, and starts the first refresh. As the presenter's view, it shows or
 * hides the loading indicator, turns a failed refresh into a tappable retry text, and turns a
 * failed load-more into a toast. It registers with EventBus in onCreateView and unregisters in
 * onDestroyView, so tab events only arrive while the view exists.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.recommend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.main.BottomTabEvent
import com.pelvavo.ishow.ui.main.home.TopTabHomeEvent
import com.pelvavo.ishow.ui.widget.LoadingView
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ToastHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CrewListFragment : BaseFragment(), CrewListContract.CrewListView {

    /**
     * Both indexes start at 0 and are overwritten by the tab event handlers.
     */
    private var bottomTabIndex: Int = 0
    private var topTabIndex: Int = 0

    /**
     * Stays null until onViewCreated, which is why every call goes through a safe call.
     */
    private var presenter: CrewListContract.CrewListPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Registering here is paired with unregistering in onDestroyView; if one of the two calls
        // is moved, EventBus can try to register the same subscriber twice or keep delivering
        // events to a fragment that no longer has a view.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_crew_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = CrewListContract.CrewListPresenter(this)
        // The top padding is the status bar height plus 48dp. The refresh spinner's start and end
        // offsets are shifted by the same amount, so the spinner appears below the padded area.
        val viewPadding =
            DisplayUtils.getStatusBarHeightPx(ShowApplication.getApplication()) + DisplayUtils.dp2px(
                48f
            )
        view.setPadding(0, viewPadding, 0, 0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).setProgressViewOffset(
            false,
            viewPadding + requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).progressViewStartOffset,
            viewPadding + requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).progressViewEndOffset
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The swipe spinner is hidden immediately, and the LoadingView shown through
                    // showLoading marks the request instead.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_crew).isRefreshing =
                        false
                    presenter?.refresh()
                }
            }
        )

        initCertified()
    }

    private fun initCertified() {
        // The adapter and presenter must be linked before refresh runs, because the success
        // callback calls bindList on the presenter's lateinit adapter.
        val adapter = CrewListAdapter()
        val lm = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_crew).layoutManager = (lm)
        requireView().findViewById<RecyclerView>(R.id.rv_crew).adapter = adapter
        adapter.presenter = presenter
        presenter?.adapter = adapter
        presenter?.refresh()

        requireView().findViewById<RecyclerView>(R.id.rv_crew)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The top item is visible only while the notice row at position 0 is the first
                    // visible item, and it is hidden as soon as the notice row scrolls off.
                    if (lm.findFirstVisibleItemPosition() == 0) {
                        requireView().findViewById<ConstraintLayout>(R.id.cl_top_item).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.cl_top_item).visibility =
                            View.GONE
                    }
                }
            })
    }

    /**
     * Replaces only this fragment's reference; adapter.presenter keeps whichever presenter it was
     * given in initCertified.
     */
    override fun setPresenter(presenter: CrewListContract.CrewListPresenter) {
        this.presenter = presenter
    }

    /**
     * Every call hides the error text, so starting a new load clears an earlier retry prompt.
     */
    override fun showLoading(show: Boolean) {
        view?.findViewById<LoadingView>(R.id.loading_view)
            ?.apply { visibility = if (show) View.VISIBLE else View.GONE }
        view?.findViewById<TextView>(R.id.tv_error)
            ?.apply { visibility = View.GONE }
    }

    override fun onSuccess() {
        showLoading(false)
        view?.findViewById<TextView>(R.id.tv_error)?.visibility = View.GONE
    }

    /**
     * A refresh failure leaves the list without new data, so it offers a retry; a load-more
     * failure keeps the existing rows and only shows a toast.
     */
    override fun onError(refresh: Boolean) {
        showLoading(false)
        if (refresh) {
            // The callback can arrive after the view is destroyed, and requireView would throw
            // then.
            if (view == null) return
            requireView().findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
            // A tap repeats the whole refresh from page 1 and hides the text until the next
            // result.
            requireView().findViewById<TextView>(R.id.tv_error).setOnClickListener {
                presenter?.refresh()
                requireView().findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            }
        } else {
            ToastHelper.toast("无法加载更多数据")
        }
    }

    @Subscribe
    fun onBottomTabEvent(event: BottomTabEvent) {
        isShow()
        // Records the selected bottom tab; the surrounding isShow calls return a value that this
        // handler does not use.
        bottomTabIndex = event.index
        isShow()
    }

    @Subscribe
    fun onTopTabEvent(event: TopTabHomeEvent) {
        isShow()
        // Records the selected top tab, in the same way as the bottom tab handler.
        topTabIndex = event.index
        isShow()
    }

    private var isShow = true
    /**
     * True only when both indexes are 0; for example, bottom 0 and top 1 gives false.
     */
    private fun isShow(): Boolean {
        return bottomTabIndex == 0 && topTabIndex == 0
    }

    companion object {
        fun newInstance(): CrewListFragment {
            return CrewListFragment()
        }
    }
}
