/*
 * Feeds a two-column actor grid: position 0 is a banner row, position 1 is a row that triggers a
 * refresh, and every later position shows one actor from actorList, shifted by headSize. The
 * presenter fills the list through bindList on refresh and addList when paging. In turn, the
 * adapter calls the presenter's refresh on a tap and loadMore when the second-to-last row is
 * bound. Both calls are skipped until the presenter's adapter setter assigns presenter.
 */
package com.pelvavo.ishow.ui.main.actor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.actorcenter.ActorListResponse
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router
import com.pelvavo.ishow.util.ToastHelper

class ActorCenterAdapter : RecyclerView.Adapter<ActorCenterAdapter.ViewHolder>() {

    /**
     * Null until the first load. Rows past the two head rows come only from this list.
     */
    private var actorList: ArrayList<ActorListResponse.ActorBean>? = null

    var presenter: ActorCenterContract.ActorPresenter? = null

    private var ITEM_TYPE_NORMAL = 0

    private val ITEM_TYPE_BANNER = 1

    private val ITEM_TYPE_REFRESH = 2

    /**
     * Count of fixed rows before the actors; getItemCount adds it and onBindViewHolder subtracts
     * it.
     */
    private val headSize = 2

    /**
     * Keeps the caller's list itself rather than a copy, so a later addList appends into that same
     * list.
     */
    fun bindList(list: ArrayList<ActorListResponse.ActorBean>) {
        actorList = list
        notifyDataSetChanged()
    }

    /**
     * Creates an empty list first if nothing has been bound yet. The whole grid is redrawn, not
     * only the new rows.
     */
    fun addList(list: ArrayList<ActorListResponse.ActorBean>) {
        if (actorList == null) {
            actorList = arrayListOf()
        }
        actorList!!.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId: Int = if (viewType == ITEM_TYPE_REFRESH) {
            R.layout.item_actor_refresh
        } else if (viewType == ITEM_TYPE_BANNER) {
            R.layout.item_ad_banner
        } else {
            R.layout.item_actor
        }
        val holder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                layoutId,
                parent,
                false
            )
        )
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == ITEM_TYPE_NORMAL) {
            //前面加了banner和换一换按钮，需要减去两个位置在数组中取
            val i: Int = position - headSize
            actorList?.get(i)?.let { bean ->
                ImageHelper.bindImage(holder.ivCover, bean.frontCover)
                ImageHelper.bindImage(holder.ivAvatar, bean.avatar)
                holder.tvName?.text = bean.nickname
                holder.tvHeight?.text = "身高： " + bean.height
                holder.tvWeight?.text = "体重： " + bean.weight
                // Opens the actor's user page, or shows a toast when the bean has no userIdCode.
                holder.itemView.setOnClickListener {
                    bean.userIdCode?.let { code ->
                        Router.goUser(it.context, code)
                    } ?: ToastHelper.toast("无法前往")
                }
            }
        } else if (itemViewType == ITEM_TYPE_BANNER) {

        } else if (itemViewType == ITEM_TYPE_REFRESH) {
            // The icon and the label share this listener, so tapping either one calls refresh.
            val listener = View.OnClickListener {
                presenter?.let { presenter ->
                    presenter.refresh()
                }
            }
            holder.itemView.findViewById<View>(R.id.iv_change)
                .setOnClickListener(listener)
            holder.itemView.findViewById<TextView>(R.id.tv_change)
                .setOnClickListener(listener)
        }

        // Binding the second-to-last row asks for the next page. With 10 actors, itemCount is 12,
        // so position 10 triggers it. The fixed rows never do, so an empty list does not reload
        // itself endlessly.
        if (itemViewType == ITEM_TYPE_NORMAL && position == itemCount - 2) {
            presenter?.let { presenter ->
                presenter.loadMore()
            }
        }
    }

    /**
     * Only the position decides the type, even when the list is empty: 0 is the banner, 1 is the
     * refresh row, and 2 onward are actors.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ITEM_TYPE_BANNER
            1 -> ITEM_TYPE_REFRESH
            else -> ITEM_TYPE_NORMAL
        }
    }

    /**
     * A null or empty list gives 2, so the head rows still show; 10 actors give 12.
     */
    override fun getItemCount(): Int {
        return (actorList?.size ?: 0) + headSize
    }


    /**
     * One holder serves all three layouts. findViewById gives null for ids a layout lacks, so
     * every field is nullable.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivCover: ImageView? = view.findViewById(R.id.iv_actor)
        var ivAvatar: ImageView? = view.findViewById(R.id.iv_user_avatar)
        var tvName: TextView? = view.findViewById(R.id.tv_user_name)
        var tvHeight: TextView? = view.findViewById(R.id.tv_user_height)
        var tvWeight: TextView? = view.findViewById(R.id.tv_user_weight)
    }


}
