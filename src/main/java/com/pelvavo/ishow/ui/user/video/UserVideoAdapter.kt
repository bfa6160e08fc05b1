/*
 * Binds a user's videos as cover tiles with like counts, shows a placeholder and a notice dialog
 * for entries without a play URL, and opens the play list screen on tap. The owning UserVideosView
 * supplies the paging state: binding the third-from-last item calls its loadMore, and the results
 * of that call arrive through add. The LikeEvent and FollowEvent handlers update the held beans in
 * place.
 */
package com.pelvavo.ishow.ui.user.video

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.play.list.PlayListInfo
import com.pelvavo.ishow.ui.web.LikeEvent
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router

class UserVideoAdapter(private val view: UserVideosView) :
    RecyclerView.Adapter<UserVideoAdapter.ViewHolder>() {


    /**
     * setList swaps this reference for the caller's list, and add then appends into that same
     * list.
     */
    private var list: ArrayList<VideoBean> = ArrayList()
    private var context: Context? = null
    private var padding: Int = -1

    /**
     * Only events whose objType is "1" are handled. The first video with a matching videoIdCode
     * gains or loses one like, and then the loop stops.
     */
    fun onLike(event: LikeEvent) {
        if (event.objType == "1") {
            for (x in list.indices) {
                if (event.objIdCode == list[x].videoIdCode) {
                    list[x].likeNum = list[x].likeNum + if (event.isLike) 1 else -1
                    notifyDataSetChanged()
                    return
                }
            }
        }
    }

    fun updateFollowStatus(event: FollowEvent) {
        // Every video by that user is updated, since one user can own many entries in the list.
        list.forEach {
            if (event.userIdCode == it.userIdCode)
                it.hasFollowed = event.hasFollowed
        }
    }

    fun setList(list: ArrayList<VideoBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun add(list: List<VideoBean>?) {
        if (list == null) return
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Captured once from the first parent. onCreateViewHolder runs before any bind, so the
        // click handlers below find it already set.
        if (context == null)
            context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_video, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val video = list[position]

        // An empty or null videoPlayUrl is treated as a removed video.
        if (!TextUtils.isEmpty(video.videoPlayUrl)) {
            // 已发布的视频
            holder.ivLike.visibility = View.VISIBLE
            holder.tvLikeNum.visibility = View.VISIBLE
            holder.ivCover.scaleType = ImageView.ScaleType.CENTER_CROP

            if (!TextUtils.isEmpty(video.videoFrontCover))
                ImageHelper.bindImage(holder.ivCover, video.videoFrontCover)
            else {
                ImageHelper.bindImage(holder.ivCover, video.videoFrontCover)
            }

            holder.ivCover.setOnClickListener { goVideoList(position) }
            holder.tvLikeNum.text = "" + video.likeNum
        } else {

            // 已删除的视频
            holder.ivLike.visibility = View.GONE
            holder.tvLikeNum.visibility = View.GONE
            holder.ivCover.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.ivCover.setImageResource(R.drawable.video_deleted)
            holder.ivCover.setOnClickListener {
                AlertDialog.Builder(context)
                    .setMessage("当前视频已被删除")
                    .setPositiveButton("确定", null)
                    .show()
            }
        }

        // With 20 items, binding position 17 triggers loadMore, so the next page is requested
        // three items before the end.
        if (position + 3 == itemCount) {
            view.loadMore()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun goVideoList(position: Int) {
        // The play list receives this adapter's whole list, the tapped row, the view's current
        // pageNo, a JSON object holding userIdCode, and restUrl taken from pathInService.
        val info = PlayListInfo()
        info.videoArr = list
        info.specifiedRow = position
        info.specifiedPageNum = view.pageNo
        val obj = JSONObject()
        obj["userIdCode"] = view.userIdCode
        info.specifiedParamDict = obj.toJSONString()
        info.specifiedFrom = "user works"
        info.restUrl = view.pathInService

        Router.goPlayList(context!!, info)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
        var tvLikeNum: TextView = itemView.findViewById(R.id.tv_like_num)
        var ivLike: ImageView = itemView.findViewById(R.id.iv_like)
    }
}
