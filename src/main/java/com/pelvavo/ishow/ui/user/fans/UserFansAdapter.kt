/*
 * Binds fan entries to rows that show an avatar, a nickname and a follow toggle, and opens a
 * user's page when a row is tapped. The owning UserFansView supplies the pages: setList replaces
 * the data on a refresh, and add appends a further page. Binding the third-to-last row asks the
 * view to load more. The follow button flips the bean's hasFollowed flag, restyles itself and
 * sends a follow or cancel request through FollowManager.
 */
package com.pelvavo.ishow.ui.user.fans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.FollowManager
import com.pelvavo.ishow.repository.network.response.UserFansResponse.DataBean
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router

class UserFansAdapter(private val view: UserFansView) : RecyclerView.Adapter<UserFansAdapter.ViewHolder>() {

    private var list: ArrayList<DataBean.UserFansBean>? = null

    fun setList(list: ArrayList<DataBean.UserFansBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Null pages are ignored. setList must have run first, because appending to a null list
     * throws.
     */
    fun add(list: List<DataBean.UserFansBean>?) {
        if (null == list) return;
        this.list!!.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_fans, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list!![position]
        holder.itemView.setOnClickListener {
            val userIdCode = bean.userIdCode
            if (null != userIdCode)
                Router.goUser(it.context, userIdCode)
        }
        ImageHelper.bindImage(holder.imgAvatar, bean.avatar)
        holder.txtUser.text = bean.nickname

        setFollowStatus(holder, bean)
        holder.txtFollow.setOnClickListener {
            // The flag is flipped and the button restyled before the request is sent, with no
            // callback, so the shown state does not wait on the server.
            bean.hasFollowed = !bean.hasFollowed
            setFollowStatus(holder, bean)
            if (bean.hasFollowed) {
                FollowManager.getInstance().follow(bean.userIdCode, null)
            } else {
                FollowManager.getInstance().followCancel(bean.userIdCode, null)
            }
        }

        // 滑到倒数第 3 条时自动加载下一页
        if (position == list!!.size - 3) {
            // With 20 items, binding position 17 triggers this. Lists with fewer than 3 items
            // never match, and rebinding that row calls it again.
            view.loadMore()
        }
    }

    private fun setFollowStatus(holder: ViewHolder, bean: DataBean.UserFansBean) {
        if (bean.hasFollowed) {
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

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgAvatar: ImageView = itemView.findViewById(R.id.img_avatar)
        var txtUser: TextView = itemView.findViewById(R.id.txt_user)
        var txtFollow: TextView = itemView.findViewById(R.id.txt_follow)
    }
}
