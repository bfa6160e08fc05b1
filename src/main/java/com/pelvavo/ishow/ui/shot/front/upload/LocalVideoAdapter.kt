/*
 * Shows local videos as rows with a cover and a duration, and lets the user pick one at a time.
 * The selection is kept both in each item's isSelected flag and in indexSelected. Each new pick
 * clears the previous item, marks the tapped one and reports it to the listener.
 */
package com.pelvavo.ishow.ui.shot.front.upload

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.bean.LocalFileInfo
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.TimeUtil
import java.io.File

class LocalVideoAdapter() : RecyclerView.Adapter<LocalVideoAdapter.ViewHolder>() {

    /**
     * Assigning a new list refreshes every row but leaves indexSelected unchanged.
     */
    var list: ArrayList<LocalFileInfo>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listener: OnVideoSelectListener? = null

    /**
     * -1 means nothing is picked yet.
     */
    private var indexSelected = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = View.inflate(parent.context, R.layout.item_upload_video, null)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // list must be non-null here; getItemCount returns 0 for a null list, so no row is bound
        // then.
        val info = list!![position]
        ImageHelper.bindImage(holder.ivCover, Uri.fromFile(File(info.filePath)))
        holder.tvDuration.text = TimeUtil.millsecondToMinuteSecond(info.duration)
        if (info.isSelected) {
            holder.ivSelect.setImageResource(R.drawable.ic_effect5)
        } else {
            holder.ivSelect.setImageResource(R.drawable.upload_not_selected)
        }

        holder.itemView.setOnClickListener {
            // Tapping the row that is already selected does nothing.
            if (indexSelected != position) {
                // The bounds check skips clearing when the stored index no longer fits the current
                // list, for example after a shorter list is assigned.
                if (indexSelected >= 0 && indexSelected < (list?.size ?: 0)) {
                    list?.get(indexSelected)?.isSelected = false
                    notifyItemChanged(indexSelected)
                }
                indexSelected = position
                info.isSelected = true
                // The tapped row's icon is set directly instead of rebinding that row.
                holder.ivSelect.setImageResource(R.drawable.ic_effect5)

                listener?.onVideoSelect(info)
            }
        }
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivCover: ImageView = view.findViewById(R.id.iv_cover)
        var tvDuration: TextView = view.findViewById(R.id.tv_duration)
        var ivSelect: ImageView = view.findViewById(R.id.iv_select)
    }

    interface OnVideoSelectListener {
        fun onVideoSelect(info: LocalFileInfo)
    }
}
