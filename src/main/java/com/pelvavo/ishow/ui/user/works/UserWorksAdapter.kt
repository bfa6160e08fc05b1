/*
 * Shows a user's videos as a grid of covers with like counts, backed by one list that
 * UserWorksView fills with setList on refresh and add for each further page. Like and follow
 * events reaching the view edit beans in that list, and remove drops a deleted video. Binding the
 * third-from-last row asks the view for the next page, and tapping a cover opens the play-list
 * screen with the non-draft videos and paging details.
 */
package com.pelvavo.ishow.ui.user.works

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.ui.main.MainActivity
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.play.list.PlayListInfo
import com.pelvavo.ishow.ui.web.LikeEvent
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router

/**
 * userIdCode is the profile owner, compared with the logged-in user to decide the review badge.
 */
class UserWorksAdapter(private val view: UserWorksView, private val category: String, private val userIdCode: String) : RecyclerView.Adapter<UserWorksAdapter.ViewHolder>() {

    private var list: ArrayList<VideoBean> = ArrayList()
    private var gap = -1

    fun onLike(event: LikeEvent) {
        // Only events of object type "1" are matched; the first bean with that videoIdCode gains
        // or loses one like and the whole grid is redrawn.
        if (event.objType == "1") {
            list.forEachIndexed { _, videoBean ->
                if (event.objIdCode == videoBean.videoIdCode) {
                    videoBean.likeNum += if (event.isLike) 1 else -1
                    notifyDataSetChanged()
                    return
                }
            }
        }
    }

    fun updateFollowStatus(event: FollowEvent) {
        list.forEach {
            // Every bean by that user is updated, not just the first; beans without a userIdCode
            // are skipped.
            if (it.userIdCode != null && it.userIdCode == event.userIdCode) {
                it.hasFollowed = event.hasFollowed
            }
        }
    }

    fun setList(list: ArrayList<VideoBean>) {
        // The adapter keeps the caller's list instance, so later add and remove calls change that
        // same list.
        this.list = list
        notifyDataSetChanged()
    }

    fun remove(videoIdCode: String) {
        for (i in list.indices) {
            // Only the first video with that id is removed.
            if (videoIdCode == list[i].videoIdCode) {
                list.removeAt(i)
                notifyDataSetChanged()
                break
            }
        }
    }

    fun add(list: ArrayList<VideoBean>?) {
        if (list == null) return
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_work, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reset first because holders are recycled, and a badge shown for an earlier row would
        // otherwise stay visible.
        holder.ivReviewStatus.visibility = View.GONE
        val bean = list[position]
        holder.tvLikeNum.text = "${bean.likeNum}"
        ImageHelper.bindImage(holder.ivWork, bean.videoFrontCover, R.drawable.bg)
        holder.ivWork.setOnClickListener { goVideoList(position) }
        // The review badge is only shown to the owner of the works inside the main screen
        if (view.context is MainActivity) {
            if (userIdCode == LoginManager.getInstance().userIdCode) {
                if (bean.reviewStatus == Constants.VIDEO_REVIEW_STATUS_NOT_PASSED) {
                    holder.ivReviewStatus.visibility = View.VISIBLE
                }
            }
        }

        // Fires only when exactly the third-from-last row is bound, for example position 27 of 30
        // items.
        if (position + 3 == itemCount) {
            view.loadMore()
        }
    }

    private fun goVideoList(position: Int) {
        val info = PlayListInfo()
        val realList = ArrayList<VideoBean>()
        list.forEach {
            if (!it.isDraft) realList.add(it)
        }
        // Drafts are not played, so the row is shifted by their count
        val gap = list.size - realList.size
        info.videoArr = realList
        // For example, with two drafts in the list a tap at position 5 opens row 3.
        info.specifiedRow = position - gap
        info.specifiedPageNum = view.pageNo
        val paramDict = JSONObject()
        paramDict["userIdCode"] = view.userIdCode
        info.specifiedParamDict = paramDict.toJSONString()
        info.specifiedFrom = "user works"
        info.restUrl = view.pathInService
        Router.goPlayList(view.context, info)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivWork: ImageView = itemView.findViewById(R.id.iv_work)
        var layoutLike: View = itemView.findViewById(R.id.layout_like)
        var tvLikeNum = itemView.findViewById<TextView>(R.id.tv_like_num)
        var ivReviewStatus: View = itemView.findViewById(R.id.iv_review_status)
    }
}
