/*
 * Shows the segment list as a three-column grid whose items can be dragged through an
 * ItemTouchHelper, and acts as the view for the sort presenter. Files picked in the chooser arrive
 * through EventBus and are appended by the presenter. The confirm button starts the presenter's
 * split, join and preprocess chain. The loading overlay shows that chain's progress, and a
 * successful run dismisses the fragment.
 */
package com.pelvavo.ishow.ui.shot.cut.sort

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChosenEvent
import com.pelvavo.ishow.ui.shot.cut.sort.helper.OnStartDragListener
import com.pelvavo.ishow.ui.shot.cut.sort.helper.SimpleItemTouchHelperCallback
import com.pelvavo.ishow.ui.widget.LoadingView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SortFragment : FullScreenDialogFragment(), SortContract.SortView {
    private var adapter: SortAdapter? = null
    private var rvVideos: RecyclerView? = null
    override lateinit var presenter: SortContract.SortPresenter
    private var loadingView: LoadingView? = null
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Guards start so that loadVideoList runs once per fragment instance; a later onStart would
     * otherwise clear the list and lose added files and reordering.
     */
    private var presenterStarted = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.new_frag_sort, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingView = view.findViewById<View>(R.id.loading_view) as LoadingView
        // keeps clicks from reaching the views below the loading overlay
        loadingView!!.setOnClickListener { }
        view.findViewById<View>(R.id.btn_back).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener { presenter!!.split() }
        view.findViewById<View>(R.id.btn_add)
            .setOnClickListener { FileChooseFragment.Companion.show(activity!!, FileChooseFragment.FROM_SORT, 0) }
        rvVideos = view.findViewById<View>(R.id.rv_files) as RecyclerView
        val layoutManager = GridLayoutManager(context, 3)
        rvVideos!!.setLayoutManager(layoutManager)
        adapter = SortAdapter(object : OnStartDragListener {
            override fun onStartDrag(holder: RecyclerView.ViewHolder?) {
                // mItemTouchHelper is read only when a drag begins, and by then it has been
                // assigned below.
                mItemTouchHelper!!.startDrag(holder!!)
            }
        })
        rvVideos!!.setAdapter(adapter)
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(adapter)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper!!.attachToRecyclerView(rvVideos)
        // The chooser's result event is received only while this fragment is registered, between
        // onStart and onStop.
        if (arguments!!.getBoolean("addNew")) {
            FileChooseFragment.Companion.show(activity!!, FileChooseFragment.FROM_SORT, 0)
        }
    }

    override fun onStart() {
        super.onStart()
        // show() creates the presenter before the fragment is added; this covers an instance that
        // was created without show().
        if (!this::presenter.isInitialized) {
            SortContract.SortPresenter(this)
        }
        if (!presenterStarted) {
            // onViewCreated runs before onStart, so adapter is set here, and setAdapter has to
            // precede start.
            presenter!!.setAdapter(adapter!!)
            presenter!!.start()
            presenterStarted = true
        }
        // Registration is paired with onStop, so chooser events posted while this fragment is
        // stopped are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onVideoChosen(event: FileChosenEvent) {
        if (FileChooseFragment.FROM_SORT == event.from && event.type == 0) {
            presenter!!.addFile(event.localFileInfo!!)
        }
    }

    override fun quit() {
        dismiss()
    }

    override fun showLoading() {
        loadingView!!.setVisibility(View.VISIBLE)
    }

    override fun onSplitProgress(progress: Float, index: Int, total: Int) {
        loadingView!!.setProgress(progress)
        // Shows a one-based counter: index 0 of 3 displays 1/3.
        loadingView!!.setInfo("正在处理第" + (index + 1) + "/" + total + "个视频")
    }

    override fun onJoinProgress(progress: Float) {
        loadingView!!.setProgress(progress)
        loadingView!!.setInfo("正在合并视频")
    }

    override fun onProcessProgress(progress: Float) {
        loadingView!!.setProgress(progress)
        loadingView!!.setInfo("正在预处理")
    }

    companion object {
        fun show(activity: FragmentActivity, addNew: Boolean = false) {
            val fragment = SortFragment()
            val args = Bundle()
            args.putBoolean("addNew", addNew)
            fragment.arguments = args
            // The presenter's init block assigns fragment.presenter before the transaction runs.
            // The fragment is added under the tag video_choose with no container view.
            SortContract.SortPresenter(fragment)
            activity.supportFragmentManager.beginTransaction().add(fragment, "video_choose")
                .commit()
        }
    }
}
