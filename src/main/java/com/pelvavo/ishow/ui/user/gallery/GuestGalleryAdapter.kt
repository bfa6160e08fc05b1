/*
 * Feeds the horizontal photo strip that GuestGalleryView owns for one user's gallery. bindList
 * replaces the photos and resets the paging guard, while addList appends a page. Binding the last
 * item asks the view for the next page once per item count. Each item's tag holds its position,
 * which the view reads back to show the page counter. Tapping an item opens ImageListFragment with
 * the whole list and the view's paging state.
 */
package com.pelvavo.ishow.ui.user.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.repository.network.response.photowall.PhotoBean
import com.pelvavo.ishow.ui.user.photowall.viewer.ImageListFragment
import com.pelvavo.ishow.util.ImageHelper

/**
 * @desc 用户相册
 */
class GuestGalleryAdapter(private var galleryView: GuestGalleryView) :
    RecyclerView.Adapter<GuestGalleryAdapter.ViewHolder?>() {
    private var list: ArrayList<PhotoBean>? = null
    // Item count at which the next page was last requested, so rebinding the same last item
    // does not ask for it again.
    var requestedAtCount = -1
    fun bindList(paramList: ArrayList<PhotoBean>) {
        list = paramList
        requestedAtCount = -1
        notifyDataSetChanged()
    }

    /**
     * Creates the list if bindList has not run yet, so a page can be appended before any
     * replacement.
     */
    fun addList(paramList: ArrayList<PhotoBean>) {
        if (list == null) {
            list = ArrayList()
        }
        list!!.addAll(paramList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_guest_gallery, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (list == null) 0 else list!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The scroll listener in GuestGalleryView reads this tag to show the counter.
        holder.itemView.tag = position
        // For example, with 10 items, binding position 9 sets the guard to 10 and requests a page.
        // Rebinding position 9 while the count is still 10 requests nothing until the count
        // changes or the guard is reset to -1.
        if (position + 1 == itemCount && itemCount != requestedAtCount) {
            requestedAtCount = itemCount
            galleryView.loadMoreImages()
        }
        list?.let {
            val photo = it[position]
            if (photo != null) {
                ImageHelper.bindImage(holder.itemView.findViewById<ImageView>(R.id.iv_image), photo.smallImageUrl)
            }
        }
        // Hands the viewer the shared list, the tapped position, and the gallery's current page
        // number, hasMore flag and user id.
        holder.itemView.setOnClickListener {
            ImageListFragment.show(ShowApplication.refTopActivity?.get() as FragmentActivity, list!!,
                position, galleryView.pageNo, galleryView.hasMore, userIdCode = galleryView.userIdCode!!)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
