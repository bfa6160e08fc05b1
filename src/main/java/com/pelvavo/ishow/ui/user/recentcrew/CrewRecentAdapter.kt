/*
 * Shows a header cell followed by one image cell per recent crew entry: position 0 is always the
 * header, and each later position maps to list index position minus one. Tapping an image opens
 * that entry's h5Url through Router.goWeb.
 */
package com.pelvavo.ishow.ui.user.recentcrew

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewRecentResp
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router

class CrewRecentAdapter : RecyclerView.Adapter<CrewRecentAdapter.ViewHolder>() {

    var list: ArrayList<CrewRecentResp.DataBean.CrewRecentBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_crew_recent, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The extra 1 is the header row, so a null or empty list still yields one item.
        return 1 + (list?.size ?: 0)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With a list of 3 the count is 4, and position 2 binds list[1]; position 0 gives -1,
        // which is the header.
        val actual = position - 1
        if (actual == -1) {
            // INVISIBLE keeps each hidden view's space in the layout, unlike GONE.
            holder.ivRecent.visibility = View.INVISIBLE
            holder.tvHeader.visibility = View.VISIBLE
        } else {
            holder.ivRecent.visibility = View.VISIBLE
            holder.tvHeader.visibility = View.INVISIBLE

            val bean = list?.get(actual)
            ImageHelper.bindImage(holder.ivRecent, bean?.frontCover)
            holder.ivRecent.setOnClickListener {
                Router.goWeb(holder.itemView.context, bean?.h5Url)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivRecent = view.findViewById<ImageView>(R.id.iv_crew_recent)
        var tvHeader = view.findViewById<TextView>(R.id.tv_crew_recent_header)
    }
}
