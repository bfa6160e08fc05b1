/*
 * The adapter keeps the very list passed to setList, so drags in the grid change that list
 * directly. SimpleItemTouchHelperCallback calls onItemMove on each step of a drag, and a touch on
 * a clip's handle calls the OnStartDragListener to begin one.
 */
package com.pelvavo.ishow.ui.shot.cut.sort

import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.shot.cut.sort.helper.OnStartDragListener
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.TimeUtil
import java.io.File

/**
 * Grid of the clips to join. The list is the one JoinerWrapper joins, so moving an item reorders
 * the clips. Touching an item's handle starts dragging it.
 */
class SortAdapter(private val dragListener: OnStartDragListener) : RecyclerView.Adapter<SortAdapter.ViewHolder>() {
    private var list: MutableList<SortFileInfo> = ArrayList()

    fun setList(list: MutableList<SortFileInfo>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun onItemMove(from: Int, to: Int) {
        // Example: moving [A, B, C] from 0 to 2 removes A, leaving [B, C], then inserts it at 2,
        // giving [B, C, A]. notifyItemMoved animates this without a full rebind.
        list.add(to, list.removeAt(from))
        notifyItemMoved(from, to)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sort_file, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list[position]
        // Segments of the edited video show their in-memory thumbnail, while added files load
        // their image from the file path.
        if (info.path == null) {
            holder.ivThumb.setImageBitmap(info.thumb)
        } else {
            ImageHelper.bindImage(holder.ivThumb, Uri.fromFile(File(info.path)))
        }
        // Added files carry no duration.
        holder.tvDuration.text = if (info.duration > 0) TimeUtil.millsecondToMinuteSecond(info.duration) else ""
        // Returning false leaves the touch unconsumed. The listener is set again on each bind, so
        // a recycled holder starts drags for its current item.
        holder.tvDrag.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(holder)
            }
            false
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivThumb: ImageView = itemView.findViewById(R.id.iv_sort_thumb)
        val tvDuration: TextView = itemView.findViewById(R.id.tv_sort_duration)
        val tvDrag: TextView = itemView.findViewById(R.id.tv_sort_drag)
    }
}
