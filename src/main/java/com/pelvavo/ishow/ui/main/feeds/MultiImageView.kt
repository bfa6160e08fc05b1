/*
 * Shows photos in a three-column grid inside a RecyclerView that this view inflates into itself,
 * and opens an image viewer when a cell is tapped. The constructors inflate the layout, and
 * onFinishInflate then attaches the grid layout manager and the inner Adapter. Callers pass photos
 * through bind. The Adapter reads the stored list for both its count and its cells, so the grid
 * stays empty until bind runs.
 */
package com.pelvavo.ishow.ui.main.feeds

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

import kotlinx.android.synthetic.main.widget_multi_image_view.view.*

class MultiImageView: ConstraintLayout {
    private var adapter: Adapter? = null
    // Stored by reference, not copied, so later changes the caller makes to it appear only after
    // another bind.
    private var list: ArrayList<PhotoBean>? = null

    constructor(context: Context): super(context) {
        inflate()
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        inflate()
    }

    private fun inflate() {
        inflate(context, R.layout.widget_multi_image_view, this)
    }

    // The RecyclerView setup runs here, after inflate() has added rv_images as a child.
    override fun onFinishInflate() {
        super.onFinishInflate()
        init()
    }

    private fun init() {
        //每行显示的列数
        val spanCount = 3
        val layoutManager = GridLayoutManager(context, spanCount)
        rv_images.layoutManager = layoutManager
        adapter = Adapter()
        rv_images.adapter = adapter
    }

    // Redraws every cell. adapter is null only before init, and then nothing is notified.
    fun bind(list: ArrayList<PhotoBean>) {
        this.list = list
        adapter?.notifyDataSetChanged()
    }

    private fun log(msg: String) {
        LLog.d(MultiImageView::class.java.simpleName, msg)
    }

    inner class Adapter: RecyclerView.Adapter<ViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.widget_multi_image_view_item, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            // Before bind the list is null, which gives zero cells.
            return list?.size ?: 0
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            list?.get(position)?.let { item ->
                holder.itemView.apply {
                    findViewById<ImageView>(R.id.iv_photo).apply {
                        ImageHelper.bindImage(this, item.smallImageUrl)
                    }
                    // Passes the whole list and this cell's position to the viewer, so the viewer
                    // opens on the tapped photo. If there is no top activity, the tap does
                    // nothing.
                    setOnClickListener {
                        ShowApplication.refTopActivity?.get()?.let {
                            ImageListFragment.show(it as FragmentActivity, list!!, position, 0, false, userIdCode = LoginManager.getInstance().userIdCode!!)
                        }
                    }
                }
            }
        }

    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)

}
