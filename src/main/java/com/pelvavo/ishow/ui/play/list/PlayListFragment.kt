/*
 * Shows a vertical feed with one video per page; when a scroll settles, the snapped item resumes
 * and shows its play info, which then hides after a delay. newInstance stores a PlayListInfo in
 * the arguments. onViewCreated reads it back, builds the layout manager, snap helper and adapter,
 * and hands them to the presenter before start. The presenter reports back through showItem,
 * onSuccess, onError and onDeleteAll. EventBus events are forwarded to the presenter or adapter,
 * and playback resumes in onResume and pauses in onPause.
 */
package com.pelvavo.ishow.ui.play.list

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.comment.CommentEvent
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.play.PlayView
import com.pelvavo.ishow.ui.share.CollectEvent
import com.pelvavo.ishow.ui.user.works.AddOrDeleteVideoEvent
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.NetworkUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 播放列表fragment
 */
class PlayListFragment : BaseFragment(), PlayListContract.PlayListView {
    override lateinit var presenter: PlayListContract.PlayListPresenter
    private var playListInfo: PlayListInfo? = null
    private var adapter: PlayListAdapter? = null
    /**
     * Acts only when scrolling stops, when the PagerSnapHelper has settled on one item: that item
     * is cast to PlayView, unmarked for pausing and resumed. It reads snapHelper and llm, so it
     * must be attached only after onViewCreated has set them, as it is.
     */
    private val scrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                val view = snapHelper!!.findSnapView(llm!!) as PlayView?
                if(view != null){
                    view.needPause = false
                    adapter!!.resume(view)
                    // 显示播放信息
                    view.showPlayInfo()
                    // 延迟自动隐藏播放信息
                    view.hidePlayInfoDelayed()
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        }
    }
    private var snapHelper: PagerSnapHelper? = null
    private var llm: LinearLayoutManager? = null

    companion object {

        /**
         * Puts info in the arguments under playListInfo, the key onViewCreated reads back, so
         * PlayListInfo must stay Serializable.
         */
        fun newInstance(info: PlayListInfo): PlayListFragment {
            val fragment = PlayListFragment()
            val bundle = Bundle()
            bundle.putSerializable("playListInfo", info)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        log("onCreateView()")
        return inflater.inflate(R.layout.frag_play_list, container, false).also {
            // Registered here and unregistered in onDestroyView, so events arrive only while the
            // view exists.
            EventBus.getDefault().register(this)
        }

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        log("onViewCreated()")
        // The cast to non-null PlayListInfo throws if the argument is missing, so the fragment
        // must be created through newInstance.
        playListInfo = arguments!!.getSerializable("playListInfo") as PlayListInfo
        // 初始化界面组件
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener { presenter.refresh() }
        // 偏移刷新动画
        val statusBarHeightPx = DisplayUtils.getStatusBarHeightPx(context!!)
        var start = view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).progressViewStartOffset
        var end = view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).progressViewEndOffset
        // Moves the refresh spinner below the status bar: with a 72 px status bar, both the start
        // and end offsets shift down by 72 px.
        start += statusBarHeightPx
        end += statusBarHeightPx
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setProgressViewOffset(false, start, end)

        // 配置列表布局
        llm = LinearLayoutManager(context)
        llm!!.orientation = RecyclerView.VERTICAL
        view.findViewById<RecyclerView>(R.id.rv_videos).layoutManager = llm
        // 添加滑动时的定位辅助
        snapHelper = PagerSnapHelper()
        // Makes each fling settle on exactly one item, which scrollListener and showItem then find
        // with findSnapView.
        snapHelper!!.attachToRecyclerView(view.findViewById<RecyclerView>(R.id.rv_videos))
        adapter = PlayListAdapter()
        if(playListInfo != null){
            // 有播放列表信息时，不允许下拉刷新列表
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isEnabled = false
        }
        view.findViewById<RecyclerView>(R.id.rv_videos).adapter = adapter
        // 不缓存离屏的item view
        view.findViewById<RecyclerView>(R.id.rv_videos).setItemViewCacheSize(0)
        // 添加自动播放辅助器
        view.findViewById<RecyclerView>(R.id.rv_videos).addOnScrollListener(scrollListener)
        // Runs after the view exists, because initClick looks up views through the fragment's view
        // with !!.
        initClick() // 初始化按钮点击


        // The presenter must receive the list info and the adapter before start is called.
        presenter = PlayListContract.PlayListPresenter(this)
        presenter.setPlayListInfo(playListInfo!!)
        presenter.setAdapter(adapter!!)
        presenter.start()
    }

    private fun initClick() {
        view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            activity?.finish()
        }
        view!!.findViewById<TextView>(R.id.txt_retry).setOnClickListener {
            // Hides the no-network panel shown by onError before asking the presenter to reload.
            view!!.findViewById<ConstraintLayout>(R.id.layout_no_network).visibility = View.GONE
            presenter.reloadWhileError()
        }
    }

    override fun onResume() {
        log("onResume()")
        super.onResume()
        // Page tracking starts here and ends in onPause, so each start is paired with an end.
        AnalyticsUtil.onPageStart(AnalyticsUtil.PAGE_MAIN)
        resumePlay()
    }

    override fun onPause() {
        log("onPause()")
        super.onPause()
        AnalyticsUtil.onPageEnd(AnalyticsUtil.PAGE_MAIN)
        pausePlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun resumePlay(){
        adapter!!.resume()
    }

    private fun pausePlay(){
        adapter!!.pause()
    }

    /**
     * 显示指定滚动到指定的position的位置
     */
    override fun showItem(position: Int) {
        // Records the start position with the adapter and jumps there without animation. Playback
        // starts only if the snapped view can already be found; otherwise nothing plays from here.
        adapter!!.setInitPosition(position)
        llm!!.scrollToPosition(position)
        val view = snapHelper!!.findSnapView(llm!!) as PlayView?
        if(view != null){
            adapter!!.startPlay(view)
        }
    }

    /**
     * 视频被删除的事件
     */
    @Subscribe
    fun onVideoDeleted(event: AddOrDeleteVideoEvent){
        // Null and empty id codes are both ignored, since TextUtils.isEmpty covers both.
        if(!TextUtils.isEmpty(event.videoIdCode)){
            presenter.deleteVideo(event.videoIdCode!!)
        }
    }

    /**
     * 评论事件
     */
    @Subscribe
    fun onCommentEvent(event: CommentEvent){
        // Only objType "1" is forwarded, and objIdCode is then assumed to be non-null.
        if(event.objType == "1") adapter!!.notifyComment(event.objIdCode!!)
    }


    /**
     * 收藏事件
     */
    @Subscribe
    fun onCollectEvent(event: CollectEvent){
        adapter!!.notifyCollect(event)
    }

    /**
     * 关注事件
     */
    @Subscribe
    fun onFollowEvent(event: FollowEvent){
        adapter!!.updateFollowStatus(event)
    }

    override fun showLoading(show: Boolean, delay: Boolean) {
    }

    override fun onSuccess(){
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
    }

    override fun onError() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = false
        // The no-network panel appears only when the device has no connection; any other error
        // just stops the spinner.
        if(!NetworkUtil.isNetworkAvailable(context!!)){
            view!!.findViewById<ConstraintLayout>(R.id.layout_no_network).visibility = View.VISIBLE
        }
    }

    override fun onDeleteAll() {
        // Leaves the screen by finishing the host activity whenever the presenter calls this.
        activity!!.finish()
    }

    private fun log(msg: String){
        LLog.d("PlayList_www_frag", msg)
    }
}
