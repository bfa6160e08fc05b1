/*
 * Each cell is an ImageView built in code at 50 x 80 dp and cropped to fill. The chosen position
 * lives in the adapter, not in the items, and setList does not reset it.
 */
package com.pelvavo.ishow.ui.shot.edit

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.util.DisplayUtils

/**
 * Horizontal strip of the video's thumbnails on the cover panel. Tapping one marks it and hands its
 * bitmap to the listener.
 */
class ThumbnailInfoAdapter : RecyclerView.Adapter<ThumbnailInfoAdapter.ViewHolder>() {
    private var list: List<EditorWrapper.ThumbnailInfo> = emptyList()
    private var listener: OnCoverChosenListener? = null

    /**
     * Position of the tapped thumbnail, -1 before any tap (then all show at full opacity).
     */
    private var selected = -1

    fun setList(list: List<EditorWrapper.ThumbnailInfo>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnCoverChosenListener(listener: OnCoverChosenListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = RecyclerView.LayoutParams(
            DisplayUtils.dp2px(parent.context, 50f), DisplayUtils.dp2px(parent.context, 80f))
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bitmap = list[position].bitmap
        holder.imageView.setImageBitmap(bitmap)
        // Example: with selected 3, cell 3 is opaque and every other cell is drawn at 0.4.
        holder.imageView.alpha = if (selected == -1 || selected == position) 1f else 0.4f
        holder.imageView.setOnClickListener {
            // adapterPosition is read at tap time, so a holder rebound to another position records
            // where it is now.
            selected = holder.adapterPosition
            // A full refresh redraws the previously chosen cell faded as well as the new one.
            notifyDataSetChanged()
            // The bitmap is the one captured at bind. With no listener, only the highlight
            // changes.
            listener?.onChosen(bitmap)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    interface OnCoverChosenListener {
        fun onChosen(bitmap: Bitmap)
    }
}
