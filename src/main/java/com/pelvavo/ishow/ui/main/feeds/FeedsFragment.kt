/*
 * Hosts the feed list screen and implements FeedsView for FeedsPresenter. A presenter is created
 * and attached in onCreateView and detached in onDestroyView. onViewCreated links the adapter and
 * presenter in both directions, sets up the RecyclerView and starts the first refresh. Swiping
 * down or tapping the error text refreshes again. The view callbacks stop the spinner and switch
 * between the list and the error text.
 */
package com.pelvavo.ishow.ui.main.feeds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.LLog

class FeedsFragment : BaseFragment(), FeedsContract.FeedsView {

    companion object {
        fun newInstance(): FeedsFragment {
            return FeedsFragment()
        }
    }

    override lateinit var presenter: FeedsContract.FeedsPresenter
    /**
     * Created once per fragment instance, so a recreated view is given the same adapter object.
     */
    private var adapter = FeedsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new presenter is made for each created view, so its page number and hasMore flag start
        // over.
        presenter = FeedsContract.FeedsPresenter()
        presenter.onAttach(this)
        return inflater.inflate(R.layout.frag_feeds, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Adds top padding equal to the status bar height from DisplayUtils so the content starts
        // below it.
        view.setPadding(0, DisplayUtils.getStatusBarHeightPx(ShowApplication.getApplication()), 0, 0)
        // Both links must be in place before refresh, because load results are handed to
        // presenter.adapter.
        presenter.adapter = adapter
        adapter.presenter = presenter
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_feeds).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_feeds).adapter = adapter
        // Runs after the view exists, since refresh calls showLoading, which uses requireView().
        presenter.refresh()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_feeds).setOnRefreshListener {
            presenter.refresh()
        }
        requireView().findViewById<TextView>(R.id.tv_error).setOnClickListener {
            // The error text hides itself straight away. It shows again only if this refresh ends
            // in onError(true).
            it.visibility = View.GONE
            presenter.refresh()
        }
    }

    override fun onSuccess() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_feeds)?.isRefreshing = false
        requireView().findViewById<RecyclerView>(R.id.rv_feeds).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_error).visibility = View.GONE
    }

    /**
     * Only a failed refresh swaps the list for the error text. A failed or empty later page just
     * stops the spinner and leaves the loaded items visible.
     */
    override fun onError(refresh: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_feeds)?.apply {
            isRefreshing = false
        }
        if (refresh) {
            requireView().findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_feeds).visibility = View.INVISIBLE
        }
    }

    override fun showLoading() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_feeds).isRefreshing = true
    }

    override fun scrollToTop() {
        requireView().findViewById<RecyclerView>(R.id.rv_feeds).scrollToPosition(0)
    }

    private fun log(msg: String) {
        LLog.d("FeedsFragment", msg)
    }
}
