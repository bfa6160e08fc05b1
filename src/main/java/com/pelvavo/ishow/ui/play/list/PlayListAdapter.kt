/*
 * Binds each VideoBean to a PlayView row and tracks which attached row is the current player.
 * Attached views are kept in playViewList, so startPlay and pause can stop or pause every visible
 * row, and the current one is held through a WeakReference. Follow and comment changes go straight
 * to the current view without rebinding it, while other rows are changed in the list and refreshed
 * with notifyItemChanged. setList must run before add, remove or the notify methods, since they
 * dereference the list with !!.
 */
package com.pelvavo.ishow.ui.play.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.play.PlayView
import com.pelvavo.ishow.ui.share.CollectEvent
import com.pelvavo.ishow.util.LLog
import java.lang.ref.WeakReference

class PlayListAdapter : RecyclerView.Adapter<PlayListAdapter.ViewHolder>() {

    private var list: MutableList<VideoBean>? = null
    private var presenter: PlayListContract.PlayListPresenter? = null
    /**
     * The row that counts as playing; it is weak, so a recycled or destroyed view is not kept
     * alive.
     */
    private var refCurrentPlayView: WeakReference<PlayView>? = null
    /**
     * Holds only views currently attached to the window: added on attach and removed on detach.
     */
    private val playViewList: ArrayList<PlayView> = ArrayList()
    /**
     * Adapter position to auto-play when it first attaches; -1 means none is pending.
     */
    private var initPosition = -1
    /**
     * True until the first row attaches, and that row becomes the initial current view.
     */
    private var firstPlay = true

    fun setInitPosition(initPosition: Int) {
        this.initPosition = initPosition
    }

    fun setPresenter(presenter: PlayListContract.PlayListPresenter) {
        this.presenter = presenter
    }

    fun setList(list: MutableList<VideoBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun add(list: List<VideoBean>?) {
        if (list == null) {
            return
        }
        this.list!!.addAll(list)
        // Only the new rows are bound, so the video playing keeps its player.
        notifyItemRangeInserted(itemCount - list.size, list.size)
    }

    fun remove(videoIdCode: String) {
        for (i in 0 until list!!.size) {
            if (videoIdCode == list!![i].videoIdCode) {
                list!!.removeAt(i)
                notifyItemRemoved(i)
                // Only the first match is removed, and the break stops the loop from running on
                // past the shifted indices.
                break
            }
        }
    }

    fun updateFollowStatus(event: FollowEvent) {
        for (i in list!!.indices) {
            // The playing row is updated in place, so a rebind does not interrupt its playback.
            if (refCurrentPlayView != null && refCurrentPlayView!!.get() != null && refCurrentPlayView!!.get()?.position == i) {
                refCurrentPlayView!!.get()?.updateFollowStatus(event)
            } else {
                val videoBean = list!![i]
                if (videoBean.userIdCode == event.userIdCode) {
                    videoBean.hasFollowed = event.hasFollowed
                    notifyItemChanged(i)
                }
            }
        }
    }

    fun notifyCollect(event: CollectEvent) {
        for (i in list!!.indices) {
            val videoBean = list!![i]
            if (event.videoIdCode == videoBean.videoIdCode) {
                // Only the data changes and no row is refreshed; the first match ends the search.
                videoBean.hasCollected = event.hasCollected
                return
            }
        }
    }

    fun notifyComment(objIdCode: String) {
        // If the comment is on the playing video, its count is raised and only the basic info is
        // redrawn, so playback continues.
        if (refCurrentPlayView != null && refCurrentPlayView!!.get() != null
            && objIdCode == refCurrentPlayView!!.get()?.videoBean!!.videoIdCode
        ) {
            refCurrentPlayView!!.get()?.videoBean!!.commentNum =
                refCurrentPlayView!!.get()?.videoBean!!.commentNum + 1
            refCurrentPlayView!!.get()?.bindBasicInfo()
            return
        }
        for (i in list!!.indices) {
            val videoBean = list!![i]
            if (objIdCode == videoBean.videoIdCode) {
                videoBean.commentNum = videoBean.commentNum + 1
                notifyItemChanged(i)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.new_item_videos, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val videos = list!![position]
        // The tag keeps the position as an Int, because onViewAttachedToWindow reads it back with
        // a cast.
        holder.playView.tag = position
        holder.playView.bindVideoInfo(videos)
        holder.playView.position = position
        // Asks for more when the third-to-last row binds: with 20 items, binding position 17 calls
        // loadMore.
        if (position + 3 == itemCount) {
            presenter!!.loadMore()
        }
    }

    override fun getItemCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        playViewList.add(holder.playView)
        if (initPosition >= 0) {
            // Only the row matching initPosition starts playing, and resetting it to -1 means this
            // happens once. Every other row is started and paused.
            if (initPosition == holder.playView.tag as Int) {
                holder.playView.startPlay()
                initPosition = -1
            } else {
                holder.playView.startPlayAndPause()
            }
        } else {
            holder.playView.startPlayAndPause()
        }

        if (firstPlay) {
            holder.playView.hidePlayInfoDelayed()
            firstPlay = false

            // The first attached row becomes current even when it is not the initPosition row.
            refCurrentPlayView = WeakReference(holder.playView)
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // A detached row is stopped and shows its cover, so it does not play off screen.
        holder.playView.stopPlay()
        holder.playView.showCover()
        playViewList.remove(holder.playView)
    }

    fun startPlay(view: PlayView?) {
        log("startPlay()")
        if (refCurrentPlayView != null && refCurrentPlayView!!.get() != null) {
            // Tapping the row that is already current only resumes it instead of restarting it.
            if (refCurrentPlayView!!.get() == view) {
                view!!.resumePlay()
                return
            } else {
                refCurrentPlayView!!.get()?.stopPlay()
            }
        }
        // Stops every attached row, so only the new view plays.
        for (playView in playViewList) {
            playView.stopPlay()
        }
        if (view != null) {
            view.startPlay()
            refCurrentPlayView = WeakReference(view)
        }
    }

    fun resume() {
        log("resume()")
        if (refCurrentPlayView != null) {
            val playView = refCurrentPlayView!!.get()
            if (playView != null) {
                log("resume() view not null")
                playView.resumePlay()
                playView.showPlayInfo()
                playView.hidePlayInfoDelayed()
            }
        }
    }

    /**
     * When switching rows, the old one pauses and shows its cover before the new one becomes
     * current and resumes.
     */
    fun resume(playView: PlayView) {
        log("resume(playview)")
        if (refCurrentPlayView != null) {
            val view = refCurrentPlayView!!.get()
            if (view != null) {
                if (view == playView) {
                    resume()
                    return
                }
                view.pausePlay()
                view.showCover()
                refCurrentPlayView = WeakReference(playView)
                playView.resumePlay()
                return
            }
        }
        refCurrentPlayView = WeakReference(playView)
        playView.resumePlay()
    }

    fun pause() {
        log("pause()")
        if (refCurrentPlayView != null && refCurrentPlayView!!.get() != null) {
            refCurrentPlayView!!.get()?.pausePlay()
        }
        // Also pauses every attached row, not only the current one.
        for (i in playViewList) {
            i.pausePlay()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item layout's root must be a PlayView, or this cast fails.
         */
        var playView: PlayView = itemView as PlayView
    }

    private fun log(msg: String) {
        LLog.d("PlayList_WWW_adapter", msg)
    }

    companion object {
        private const val TAG = "PlayListAdapter_WYX"
    }
}
