/*
 * Shows the small images of a photo list in a three-column grid, and opens the full-screen viewer
 * on the tapped photo. bind() only stores the list and refreshes the adapter. getItemCount and
 * onBindViewHolder read that stored list, so the grid always reflects the latest bind. Views built
 * in code set up the grid in the constructor, while views inflated from XML do it in
 * onFinishInflate.
 */
package com.pelvavo.ishow.ui.user.photowall.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.network.response.photowall.PhotoBean
import com.pelvavo.ishow.ui.user.photowall.viewer.ImageListFragment
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog
import kotlinx.android.synthetic.main.widget_photo_view.view.*

class MultiPhotoView : ConstraintLayout {
    private var list: ArrayList<PhotoBean>? = null
    private var adapter: Adapter? = null

    constructor(context: Context) : super(context) {
        inflate()
        init()
    }

    // This constructor does not call init(). onFinishInflate does that when the view comes from
    // XML.
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate()
    }

    private fun inflate() {
        View.inflate(context, R.layout.widget_photo_view, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // When inflated from XML, the adapter is null until this runs, and bind only stores the list.
        init()
    }

    private fun init() {
        val layoutManager = GridLayoutManager(context, 3)
        rv_images.layoutManager = layoutManager

        adapter = Adapter()
        rv_images.adapter = adapter
    }

    fun bind(list: ArrayList<PhotoBean>) {
        log("bind")
        this.list = list
        // Before init() the adapter is null and the refresh is skipped. The stored list is still
        // read once the adapter is set.
        adapter?.notifyDataSetChanged()

        for (p in list) {
            // A null smallImageUrl is logged as an empty string.
            log(p?.smallImageUrl ?: "")
        }
    }

    private fun log(msg: String) {
        LLog.d("MultiPhotoView", msg)
    }

    inner class Adapter : RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.widget_photo_view_item, parent, false)
            return ViewHolder(view)
        }

        /**
         * Returns 0 until bind() has been called.
         */
        override fun getItemCount(): Int = list?.size ?: 0

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            list?.get(position)?.apply {
                holder.itemView.findViewById<ImageView>(R.id.iv_image).apply {
                    ImageHelper.bindImage(this, smallImageUrl, R.drawable.bg)
                    setOnClickListener {
                        // Opens the full-screen viewer on the tapped photo
                        ShowApplication.refTopActivity?.get()?.apply {
                            // Opens the viewer with the whole list, the tapped index as selection,
                            // page 0, hasMore false and the default view style. The top activity
                            // must be a FragmentActivity and a userIdCode must be present.
                            ImageListFragment.show(this as FragmentActivity,
                                    list!!,
                                    position,
                                    0,
                                    false,
                                    userIdCode = LoginManager.getInstance().userIdCode!!)
                        }
                    }
                }
            }

        }
    }

    // Holds no view references, so onBindViewHolder looks up iv_image on every bind.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }
}
