/*
 * Shows a scrolling list of full-size photos, each with a loading indicator that is hidden once
 * its image loads or fails. bindList replaces the rows and addList appends to them. When style is
 * 1, each row also shows a check badge. Tapping the badge flips the photo's checked flag and
 * raises or lowers the presenter's checkCount, whose setter passes the new total to the view. The
 * presenter must be assigned before any badge is tapped.
 */
package com.pelvavo.ishow.ui.user.photowall.viewer

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.photowall.PhotoBean
import com.pelvavo.ishow.ui.widget.LoadingView
import com.pelvavo.ishow.util.ImageHelper
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ortiz.touchview.TouchImageView

class ImageListAdapter : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {

    var list : ArrayList<PhotoBean>? = null
        private set

    lateinit var presenter : ImageListContract.ImageListPresenter

    /**
     * A value of 1 turns on the check badge in onBindViewHolder; any other value leaves the badge
     * views as they are.
     */
    var style : Int = 0

    fun bindList(paramList : ArrayList<PhotoBean>){
        // Stores the caller's list object itself, not a copy, so the adapter and the caller share
        // the same ArrayList.
        list = paramList
        notifyDataSetChanged()
    }

    fun addList(paramList : ArrayList<PhotoBean>){
        if(list == null){
            list = ArrayList()
        }
        // itemCount is read before addAll, so it marks where the new rows start: with 10 rows and
        // 5 new photos, rows 10 to 14 are announced as inserted.
        val oldListSize : Int = itemCount
        val size = paramList.size
        list?.addAll(paramList)
        notifyItemRangeInserted(oldListSize,size)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_list,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list?.let {
            val bean = it[position]
            bean ?: return@let
            // The indicator is shown on every bind because a recycled holder may still have it
            // hidden from the image it showed before.
            holder.itemView.findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            ImageHelper.bindImage(holder.itemView.findViewById<TouchImageView>(R.id.iv_item),bean.bigImageUrl,
                object : RequestListener<String,Bitmap> {
                    override fun onResourceReady(resource: Bitmap?, model: String?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        holder.itemView.findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                        // Returning false from both callbacks lets Glide carry on with its normal
                        // handling, so the bitmap or error drawable still reaches the view.
                        return false
                    }

                    override fun onException(e: Exception?, model: String?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        holder.itemView.findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                        return false
                    }
                })
            if(style == 1){
                holder.itemView.findViewById<ConstraintLayout>(R.id.cl_check).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_check).setBackgroundResource(
                    if (bean.checked) R.drawable.photo_checked_bg else R.drawable.photo_not_checked_bg)

                // The badge shows checkIndex whether or not the photo is checked; only the
                // background tells the two states apart.
                holder.itemView.findViewById<TextView>(R.id.tv_check).text = bean.checkIndex.toString()

                holder.itemView.findViewById<ConstraintLayout>(R.id.cl_check).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Checking adds one to the count and unchecking subtracts one, so a count
                        // of 3 drops to 2 when a photo is unticked, and the view is told 2.
                        bean.checked = !bean.checked
                        if(bean.checked){
                            ++presenter.checkCount
                        }else{
                            --presenter.checkCount
                        }
                        holder.itemView.findViewById<TextView>(R.id.tv_check).setBackgroundResource(
                            if (bean.checked) R.drawable.photo_checked_bg else R.drawable.photo_not_checked_bg)
                    }
                })
            }
        }
    }

}
