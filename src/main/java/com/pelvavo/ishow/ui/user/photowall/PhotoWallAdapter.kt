/*
 * Shows photo groups in a RecyclerView, each row with a date header that can be hidden and a photo
 * view bound to the group's image list. The presenter replaces the data on refresh through
 * bindList and appends later pages through addList. Binding near the end of the list calls back
 * into the presenter to fetch the next page.
 */
package com.pelvavo.ishow.ui.user.photowall

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.photowall.PhotoListResponse

import kotlinx.android.synthetic.main.item_photo_wall.view.*

class PhotoWallAdapter : RecyclerView.Adapter<PhotoWallAdapter.ViewHolder>() {

    // Null until the first bindList or addList, so getItemCount reports 0 before any data arrives.
    private var list: ArrayList<PhotoListResponse.Data.PhotoGroupBean>? = null

    var presenter: PhotoWallContract.PhotoWallPresenter? = null
    // Holds the previous row's publishTime while a row is being bound; it is read only inside
    // onBindViewHolder.
    private var lastData: String? = ""

    fun bindList(list: ArrayList<PhotoListResponse.Data.PhotoGroupBean>) {
        // Stores the caller's list object itself, so a later addList also grows that same object.
        this.list = list
        notifyDataSetChanged()
    }

    fun addList(list: ArrayList<PhotoListResponse.Data.PhotoGroupBean>) {
        if (this.list == null) {
            this.list = ArrayList()
        }
        this.list!!.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_photo_wall, parent, false)
        )
    }

    override fun getItemCount() = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list?.let {
            val model = it[position]
            model?.let { m ->
                lastData = if (position > 0) it[position - 1]?.publishTime else ""
                if (lastData == m.publishTime) {
                    holder.itemView.tv_date.visibility = View.GONE
                } else {
                    holder.itemView.tv_date.visibility = View.VISIBLE
                    holder.itemView.tv_date.text = m.publishTime
                }
                m.imageList?.let { list ->
                    holder.itemView.pv_photo.bind(list)
                }
            }
        }

        // Request the next page when binding the third item from the end
        list?.let {
            // With 20 items this fires when position 17 is bound. loadMore skips the request while
            // one is running or no pages remain, so rebinding that row does not send a second
            // request.
            if (position + 3 == it.size)
                presenter?.loadMore()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
