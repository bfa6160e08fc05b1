/*
 * Shows the list of users being followed, each row with an avatar, a nickname and a follow toggle
 * button. setList replaces the backing list and add appends a page, so setList has to run first.
 * Both redraw the whole list. Binding a row makes the avatar open that user's page. The button
 * flips the bean's followed flag locally, restyles itself and then sends a follow or a cancel
 * through FollowManager. Binding the row three from the end asks the owning view to load more.
 */
package com.pelvavo.ishow.ui.user.follow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.FollowManager
import com.pelvavo.ishow.repository.network.response.UserFollowResponse
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router

/**
 * @desc 我的关注列表adapter
 */
class UserFollowAdapter(private val view: UserFollowView) : RecyclerView.Adapter<UserFollowAdapter.ViewHolder>() {

    /**
     * Null until setList runs, and getItemCount reports 0 in that state.
     */
    private var list: MutableList<UserFollowResponse.DataBean.UserFollowBean?>? = null

    fun setList(list: MutableList<UserFollowResponse.DataBean.UserFollowBean?>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * A null page is ignored. Otherwise the page is appended to the list given to setList, which
     * must already have been called.
     */
    fun add(list: List<UserFollowResponse.DataBean.UserFollowBean?>?) {
        if (list == null) {
            return
        }
        this.list!!.addAll(list)
        notifyDataSetChanged()
    }

    // 创建一个RecyclerView的ViewHolder(独立的视图缓存，独立的数据加载)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_follow, parent, false)
        return ViewHolder(view)
    }

    // 赋值(绑定数据)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Entries may be null, and a null entry leaves the row unbound and skips the load-more
        // check.
        val bean = list!![position]
        if (bean != null) {
            ImageHelper.bindImage(holder.imgAvatar, bean.avatar)
            holder.imgAvatar.setOnClickListener {
                Router.goUser(it.context, bean.userIdCode)
            }
            holder.txtUser.text = bean.nickname
            setFollowStatus(holder, bean)
            holder.txtFollow.setOnClickListener {
                // The flag flips before the request so the button restyles at once. The null
                // callback means nothing here reacts to the request's outcome.
                bean.setHasFollowed(!bean.isHasFollowed)
                setFollowStatus(holder, bean)
                if (bean.isHasFollowed) {
                    FollowManager.getInstance().follow(bean.userIdCode, null)
                } else {
                    FollowManager.getInstance().followCancel(bean.userIdCode, null)
                }
            }
            // For example, with 20 items, binding position 17 calls loadMore.
            if (position == list!!.size - 3) {
                view.loadMore()
            }
        }
    }

    /**
     * The button follows isHasFollowed: a dark background with the followed label when true, and
     * the normal background with the follow label when false.
     */
    private fun setFollowStatus(holder: ViewHolder, bean: UserFollowResponse.DataBean.UserFollowBean) {
        if (bean.isHasFollowed) {
            holder.txtFollow.setBackgroundResource(R.drawable.new_bg_btn_common_dark)
            holder.txtFollow.text = "已关注"
        } else {
            holder.txtFollow.setBackgroundResource(R.drawable.new_bg_btn_common)
            holder.txtFollow.text = "关注"
        }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Looks up the three child views once in init, so binding does not search the row layout
     * again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 子项界面控件的实例
        var imgAvatar: ImageView
        var txtUser: TextView
        var txtFollow: TextView

        init {
            imgAvatar = itemView.findViewById<View>(R.id.img_avatar) as ImageView
            txtUser = itemView.findViewById<View>(R.id.txt_user) as TextView
            txtFollow = itemView.findViewById<View>(R.id.txt_follow) as TextView
        }
    }
}
