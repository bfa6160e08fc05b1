/*
 * Drives a RecyclerView whose items are PlayView players built from a list of VideoBean, and
 * decides which attached item plays. Attached views are tracked in playViewList, and the current
 * player is held weakly in refCurrentPlayView. Attaching starts position 0 when firstPlay is set
 * and this tab is the top tab; every other attach calls startPlayAndPause, and detaching stops the
 * player and shows its cover. startPlay, both resume methods and pause switch or restore the
 * current player, and they check presenter.isShow() first. setPresenter must run before any view
 * attaches, because onViewAttachedToWindow dereferences presenter with !!.
 */
package com.pelvavo.ishow.ui.main.home.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.ui.main.home.TopTabHome
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.play.PlayView
import com.pelvavo.ishow.ui.share.CollectEvent
import com.pelvavo.ishow.util.LLog

import java.lang.ref.WeakReference

class VideosAdapter : RecyclerView.Adapter<VideosAdapter.ViewHolder>() {

    private fun log(msg: String) = LLog.d("VideosAdapter_WYX", msg)

    /**
     * Stays null until setList or add runs; getItemCount reports 0 while it is null.
     */
    private var list: ArrayList<VideoBean>? = null
    private var presenter: VideosContract.VideosPresenter? = null

    /**
     * The referent can be cleared at any time, so every use checks get() for null before acting.
     */
    private var refCurrentPlayView: WeakReference<PlayView>? = null

    /**
     * Set by setList; cleared when position 1 attaches or when resume() starts the first play, so
     * position 0 autoplays only on a fresh list.
     */
    @Volatile
    private var firstPlay = true

    /**
     * Holds views from attach until detach, so the stop and pause loops reach every visible
     * player, not only the current one.
     */
    private val playViewList = ArrayList<PlayView>()

    /**
     * Stamped onto each bound bean and compared with TopTabHome.topTabType to decide whether
     * position 0 may autoplay.
     */
    var tabType: Int = 2

    fun setPresenter(presenter: VideosContract.VideosPresenter) {
        this.presenter = presenter
    }

    fun setList(list: ArrayList<VideoBean>) {
        firstPlay = true
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * The first new index is itemCount - list.size; for example, 10 existing rows plus 5 new ones
     * notify an insert at 10 with a count of 5.
     */
    fun add(list: ArrayList<VideoBean>) {
        if (this.list == null) this.list = ArrayList()
        this.list?.addAll(list)
        // Only the new rows are bound, so the video playing keeps its player.
        notifyItemRangeInserted(itemCount - list.size, list.size)
    }

    /**
     * Every bean by that user is updated in place, but no item is notified, so bound views show
     * the change only after they rebind.
     */
    fun updateFollowStatus(event: FollowEvent) {
        if (list == null) return
        if (event.userIdCode == null) return

        for (i in 0 until list!!.size) {
            val videoBean = list!![i]
            if (event.userIdCode == videoBean.userIdCode) {
                if (videoBean.hasFollowed != event.hasFollowed) {
                    videoBean.hasFollowed = event.hasFollowed
                }
            }
        }
    }

    /**
     * Stops at the first bean with a matching videoIdCode and notifies no item.
     */
    fun notifyCollect(event: CollectEvent) {
        if (list == null) return
        for (i in 0 until list!!.size) {
            val videoBean = list!![i]
            if (event.videoIdCode == videoBean.videoIdCode) {
                videoBean.hasCollected = event.hasCollected
                return
            }
        }

    }

    /**
     * If the current player shows the video, its bean is incremented and rebound directly and the
     * method returns; otherwise each matching bean in the list is incremented and its row
     * notified.
     */
    fun notifyComment(objIdCode: String) {
        //优先通知正在播放的
        if (refCurrentPlayView != null) {
            val playView = refCurrentPlayView!!.get()
            if (playView != null) {
                val videoBean = playView.videoBean
                if (videoBean != null && objIdCode == videoBean.videoIdCode) {
                    videoBean.commentNum += 1
                    playView.bindBasicInfo()
                    return
                }
            }
        }

        if (list == null) return
        for (i in 0 until list!!.size) {
            val videoBean = list!![i]
            if (objIdCode == videoBean.videoIdCode) {
                videoBean.commentNum += 1
                notifyItemChanged(i)
            }
        }
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout's root must be a PlayView, or this cast throws.
         */
        var playView: PlayView = itemView as PlayView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.new_item_videos, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Binding happens only when itemCount is above 0, which implies list is non-null here.
        val videoBean = list!![position]
        holder.playView.tag = position
        videoBean.vodTabType = tabType
        holder.playView.bindVideoInfo(videoBean)
        holder.playView.position = position
        //提前三刷新
        if (position + 3 == itemCount) {
            presenter?.loadMore()
        }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        playViewList.add(holder.playView)

        // Autoplay needs all three conditions; if the screen is hidden, the player is still
        // started but paused.
        if (holder.playView.position == 0 && firstPlay && tabType == TopTabHome.topTabType) {
            if (presenter!!.isShow()) {
                holder.playView.startPlay()
            } else {
                holder.playView.startPlayAndPause()
            }
            holder.playView.hidePlayInfoDelayed()
        } else {
            holder.playView.startPlayAndPause()
        }

        // Whenever position 0 attaches it becomes the current player, even when it is not
        // autoplayed.
        if (holder.playView.position == 0) {
            refCurrentPlayView = WeakReference(holder.playView)
        }

        // After the second item has appeared, a later attach of position 0 no longer autoplays.
        if (holder.playView.position == 1) {
            firstPlay = false
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.playView.stopPlay()
        holder.playView.showCover()
        playViewList.remove(holder.playView)
    }

    /**
     * The same view only resumes; otherwise the old current player and every attached player are
     * stopped, and the new view starts only when the screen is shown, leaving the reference
     * unchanged if it is not.
     */
    fun startPlay(view: PlayView?) {
        if (refCurrentPlayView != null) {
            val playView = refCurrentPlayView!!.get()
            if (playView != null) {
                if (playView === view) {
                    playView.resumePlay()
                    return
                } else {
                    playView.stopPlay() //停止当前播放，改为其他view播放
                }
            }
        }

        //若refCurrentPlayView发生意外被回收，则将attached的item都暂停播放
        val size = playViewList.size
        for (i in 0 until size) {
            playViewList[i].stopPlay()
        }

        if (presenter!!.isShow() && view != null) {
            view.startPlay()
            refCurrentPlayView = WeakReference(view)
        }

    }

    fun resume() {
        // Returns early only when a presenter exists and reports hidden; with no presenter it
        // continues.
        if (presenter != null && !presenter!!.isShow()) {
            return
        }

        if (refCurrentPlayView != null) {
            refCurrentPlayView!!.get()?.apply {
                showPlayInfo()
                hidePlayInfoDelayed()
                if (firstPlay) {
                    startPlay()
                    firstPlay = false
                } else {
                    resumePlay()
                }
            }
        }
    }

    /**
     * 恢复播放
     */
    fun resume(playView: PlayView) {
        // Because apply is inline, the return inside it exits this method; when the reference is
        // null or cleared, the view becomes current directly.
        if (refCurrentPlayView != null) {
            refCurrentPlayView!!.get()?.apply {
                if (this === playView) {
                    // The same view goes through resume(), which also handles the info overlay and
                    // the firstPlay start.
                    this@VideosAdapter.resume()
                } else {
                    pausePlay()
                    showCover()
                    refCurrentPlayView = WeakReference(playView)
                    playView.resumePlay()
                }
                return
            }
        }
        refCurrentPlayView = WeakReference(playView)
        playView.resumePlay()

    }

    /**
     * 暂停播放
     */
    fun pause() {
        // The current player is paused first, and the identity check keeps it from being paused
        // twice in the loop.
        if (refCurrentPlayView != null) {
            refCurrentPlayView!!.get()?.apply { pausePlay() }
        }
        //其他attached的视图都暂停播放
        playViewList.forEach {
            if (it !== refCurrentPlayView?.get()) {
                it.pausePlay()
            }
        }
    }

    private fun printList() {}
}
