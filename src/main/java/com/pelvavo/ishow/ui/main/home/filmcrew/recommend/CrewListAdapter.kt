/*
 * Shows a fixed notice row at position 0, followed by one row for each CrewBean, so adapter
 * position p maps to list index p - 1. The presenter feeds pages in through bindList, which
 * replaces the list, and addList, which appends to it. When the row four from the end is bound,
 * onBindViewHolder calls presenter.loadMore, so fetching the next page is driven by scrolling.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.ui.main.Router
import com.pelvavo.ishow.util.ImageHelper

class CrewListAdapter : RecyclerView.Adapter<CrewListAdapter.ViewHolder>() {

    /**
     * Stays null until the first bindList, and addList has nothing to append to before then.
     */
    private var list: ArrayList<CrewBean>? = null
    private var TYPE_NOTICE = 0
    private val TYPE_NORMAL = 2
    private var HEAD_SIZE: Int = 1
    var presenter: CrewListContract.CrewListPresenter? = null

    /**
     * Stores the caller's list object itself, so later addList calls append into that same object;
     * a null argument keeps the current content and skips the refresh.
     */
    fun bindList(aList: ArrayList<CrewBean>?) {
        aList?.let {
            list = aList
            notifyDataSetChanged()
        }
    }

    fun addList(aList: ArrayList<CrewBean>?) {
        aList?.let {
            list?.addAll(aList)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Only TYPE_NORMAL gets the crew card layout, and every other view type gets the notice
        // layout.
        val i = if (viewType == TYPE_NORMAL) {
            R.layout.item_crew_certified
        } else {
            R.layout.crew_list_notice_item
        }
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(i, parent, false)
        )
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                TYPE_NOTICE
            }
            else -> {
                TYPE_NORMAL
            }
        }
    }

    // One extra item for the notice header at position 0
    override fun getItemCount(): Int {
        // For example, 10 crews give 11 items, with positions 1 to 10 holding the crews.
        return (list?.size ?: 0) + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The notice row has no data to bind, so it returns before the list lookup.
        val itemViewType = getItemViewType(position)
        if (itemViewType == TYPE_NOTICE) {
            return
        }
        // Subtracting one skips the notice row, so position 1 reads list index 0.
        val bean = list?.get(position - 1)
        bean?.let {
            holder.itemView?.apply {
                findViewById<TextView>(R.id.tv_film_name).text = bean.filmCrewName
                findViewById<TextView>(R.id.tv_role_num).text = bean.announceNum
                findViewById<TextView>(R.id.tv_film_master).text =
                    bean.masterIdentity + ":  " + bean.masterRealname
                findViewById<TextView>(R.id.tv_film_type).text = bean.repertoireCategory
                findViewById<TextView>(R.id.tv_film_address).text = bean.filmAddress
                findViewById<TextView>(R.id.tv_film_date).text = bean.filmTime
                ImageHelper.bindImage(findViewById(R.id.iv_film_cover), bean.frontCover)
                findViewById<ImageView>(R.id.iv_film_cover).setOnClickListener {
                    bean.filmCrewLinkUrl?.let {
                        Router.goWeb(this.context, it)
                    }
                }
                // The overlay must be set to GONE explicitly in the other case, because recycled
                // views keep whatever visibility they had for their previous bean.
                if (bean.status != null && bean.status == 3) {
                    findViewById<ConstraintLayout>(R.id.cl_expired).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.cl_expired).visibility = View.GONE
                }
            }
            // Request the next page shortly before the end of the list is reached
            if (position == itemCount - 4) {
                // With 20 crews, itemCount is 21, so this fires while binding position 17.
                // Rebinding that row can call it again; the presenter's hasMore and loading checks
                // decide whether a request is actually made.
                presenter?.loadMore()
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
