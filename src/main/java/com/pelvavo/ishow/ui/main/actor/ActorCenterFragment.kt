/*
 * Hosts the actor grid. It wires up the search button, pull-to-refresh, the error text and a
 * two-column RecyclerView, then creates the presenter, hands it the adapter and starts the first
 * refresh. It implements the view callbacks by toggling the swipe spinner and the error text. It
 * also listens on EventBus for login events to reload. Registration happens in onCreateView;
 * onDestroyView undoes it and detaches the presenter.
 */
package com.pelvavo.ishow.ui.main.actor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.login.LoginEvent
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.Router

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ActorCenterFragment : BaseFragment(), ActorCenterContract.ActorView {


    companion object {
        fun newInstance(): ActorCenterFragment {
            return ActorCenterFragment()
        }
    }

    override lateinit var presenter: ActorCenterContract.ActorPresenter

    private var adapter: ActorCenterAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Paired with unregister in onDestroyView, so each created view registers exactly once.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_actor_center, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        presenter.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Top padding equal to the status bar height keeps the content below the status bar.
        view.setPadding(
            0, DisplayUtils.getStatusBarHeightPx(ShowApplication.getApplication()), 0, 0
        )
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            Router.goWeb(context!!, UrlHelper.getInstance().getUrlBean()?.searchIndexUrl)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_actor)
            .setOnRefreshListener {
                presenter?.refresh()
            }
        val manager =
            GridLayoutManager(
                this.context,
                2
            )
        // Positions 0 and 1, the banner and refresh rows, span both columns. Each actor takes one
        // column, giving two actors per row.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position >= 2) 1 else 2
            }
        }

        // Hides the error text before retrying; onError shows it again if this refresh fails.
        requireView().findViewById<TextView>(R.id.tv_error).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_error).visibility = View.GONE
            presenter?.refresh()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_actor).let { rv ->
            rv.layoutManager = manager
            adapter = ActorCenterAdapter()
            rv.adapter = adapter
        }
        // Created after the adapter so the adapter setter can link both. refresh then shows the
        // spinner through onLoading.
        presenter = ActorCenterContract.ActorPresenter(this)
        presenter?.let {
            it.adapter = adapter
            it.refresh()
        }

    }

    override fun onLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_actor)?.let {
            it.isRefreshing = true
        }
    }

    /**
     * Only a failed refresh shows the error text. A failed loadMore just stops the spinner and
     * keeps the current rows.
     */
    override fun onError(refresh: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_actor)?.let {
            it.isRefreshing = false
        }
        if (refresh) {
            requireView().findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
        }
    }

    override fun onSuccess() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_actor)?.let {
            it.isRefreshing = false
        }
        requireView().findViewById<TextView>(R.id.tv_error).visibility = View.GONE
    }

    /**
     * A login event reloads the grid through refresh, replacing its rows.
     */
    @Subscribe
    @Suppress("UNUSED_PARAMETER")
    fun onLoginEvent(event: LoginEvent) {
        presenter?.let { presenter ->
            presenter.refresh()
        }
    }
}
