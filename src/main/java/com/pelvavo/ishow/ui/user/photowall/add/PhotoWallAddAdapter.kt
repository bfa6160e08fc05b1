/*
 * Shows local images in a grid and lets the user pick up to nine of them in order, numbering each
 * pick. Each LocalFileInfo holds its own pick state (isSelected, checkIndex), while the running
 * total lives in presenter.checkedCount, so presenter must be assigned before any item binds.
 * Tapping the check area toggles a pick; removing a pick renumbers the later picks through
 * resetAfterUnchecked. Reaching nine picks, or dropping back from nine, calls setGrayShadowStyle
 * to rebind unpicked items. Tapping an image opens the viewer on all picks in pick order, or on
 * that image alone when nothing is picked.
 */
package com.pelvavo.ishow.ui.user.photowall.add

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.bean.LocalFileInfo
import com.pelvavo.ishow.repository.network.response.photowall.PhotoBean
import com.pelvavo.ishow.ui.user.photowall.viewer.ImageListFragment
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog

class PhotoWallAddAdapter : RecyclerView.Adapter<PhotoWallAddAdapter.ViewHolder>() {

    /**
     * Replaced only through bindList, which redraws every item.
     */
    var list: ArrayList<LocalFileInfo>? = null
        private set
    /**
     * Read on every bind and click, so it must be set before the adapter is attached.
     */
    lateinit var presenter: PhotoWallAddContract.PhotoWallAddPresenter

    fun bindList(paramList: ArrayList<LocalFileInfo>) {
        list = paramList
        notifyDataSetChanged()
    }

    /**
     * Clears each item's pick and number, redraws it, and sets the shared count back to zero.
     */
    fun resetChecked() {
        list?.let {
            for (i in it.indices) {
                val info = it[i]
                if (info != null) {
                    info.isSelected = false
                    info.checkIndex = 0
                    notifyItemChanged(i)
                }
            }
            presenter.checkedCount = 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_wall_add, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list?.get(position)
        if (info == null) {
            return
        }

        ImageHelper.bindImage(
            holder.itemView.findViewById(R.id.iv_photo_add_item),
            info.filePath
        )

        // A picked item shows its order number and never a shadow.
        if (info.isSelected) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_check).run {
                visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_check)
                    .setBackgroundResource(R.drawable.photo_checked_bg)
                holder.itemView.findViewById<TextView>(R.id.tv_check).text = info.checkIndex.toString()
                holder.itemView.findViewById<View>(R.id.view_shadow).visibility = View.GONE
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_check)
                .setBackgroundResource(R.drawable.photo_not_checked_bg)
            holder.itemView.findViewById<TextView>(R.id.tv_check).text = ""

            // With nine picked, unpicked items hide the check area and show a shadow, so a tenth
            // pick cannot be tapped.
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_check).visibility =
                if (presenter.checkedCount == 9) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            holder.itemView.findViewById<View>(R.id.view_shadow).visibility =
                if (presenter.checkedCount == 9) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            log("bindViewHOlder()  pos=${position} not checked \n view_shadow visible = ${holder.itemView.findViewById<View>(
                R.id.view_shadow).visibility == View.VISIBLE}")
        }

        //点击预览
        holder.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // checkIndex counts from 1, so a pick numbered 3 opens the viewer at index 2 of
                // the ordered pick list.
                if (info.isSelected) {
                    ImageListFragment.show(
                        ShowApplication.refTopActivity?.get() as FragmentActivity,
                        buildCheckedList(),
                        info.checkIndex - 1,
                        0,
                        false,
                        1, LoginManager.getInstance().userIdCode ?: throw NullPointerException()
                    )
                } else {
                    // An unpicked image is previewed alone only when nothing is picked; otherwise
                    // this tap does nothing.
                    if (presenter.checkedCount == 0) {
                        val bean = PhotoBean()
                        bean.bigImageUrl = info.filePath
                        bean.checkIndex = 1
                        bean.checked = true
                        bean.size = info.size
                        val list = ArrayList<PhotoBean>()
                        list.add(bean)
                        ImageListFragment.show(
                            ShowApplication.refTopActivity?.get() as FragmentActivity,
                            list,
                            0,
                            0,
                            false,
                            1, LoginManager.getInstance().userIdCode ?: throw NullPointerException()
                        )
                    }
                }
            }
        })

        //点击选择
        holder.itemView?.findViewById<ConstraintLayout>(R.id.cl_check)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unpick example: with picks 1, 2 and 3, removing 2 turns the item numbered 3 into
                // 2. The old checkIndex is passed on before it is zeroed.
                if (info.isSelected) {
                    info.isSelected = false
                    presenter.checkedCount--
                    holder.itemView.findViewById<TextView>(R.id.tv_check)
                        .setBackgroundResource(R.drawable.photo_not_checked_bg)
                    holder.itemView.findViewById<TextView>(R.id.tv_check).text = ""

                    resetAfterUnchecked(info.checkIndex)
                    info.checkIndex = 0

                    // A count of 8 right after an unpick means the count was 9 before, so unpicked
                    // items must be rebound to drop their shadow and show the check area again.
                    if (presenter.checkedCount == 8) {
                        setGrayShadowStyle()
                    }

                } else if (presenter.checkedCount < 9) {
                    info.isSelected = true

                    presenter.checkedCount++
                    info.checkIndex = presenter.checkedCount

                    holder.itemView.findViewById<TextView>(R.id.tv_check)
                        .setBackgroundResource(R.drawable.photo_checked_bg)
                    holder.itemView.findViewById<TextView>(R.id.tv_check).text = info.checkIndex.toString()
                    if (presenter.checkedCount == 9) {
                        setGrayShadowStyle()
                    }
                }
            }
        })
    }

    /**
     * Lowers by one the number of every pick numbered above the removed one and redraws those
     * items, which keeps the numbers running from 1 without gaps.
     */
    internal fun resetAfterUnchecked(uncheckedIndex: Int) {
        list?.let {
            for (i in it.indices) {
                val info = it[i]
                if (info?.isSelected == true && info.checkIndex > uncheckedIndex) {
                    info.checkIndex--
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * Throws if no list has been bound. Beans are keyed by checkIndex and sorted ascending, so the
     * result follows pick order; if two items shared a number, only one of them would be kept.
     */
    fun buildCheckedList(): ArrayList<PhotoBean> {
        val map = ArrayMap<Int, PhotoBean>()
        if (list == null) {
            throw NullPointerException()
        }
        for (info in list!!) {
            if (info?.isSelected == true) {
                val bean = PhotoBean()
                bean.bigImageUrl = info.filePath
                bean.checkIndex = info.checkIndex
                bean.checked = true
                bean.size = info.size
                map.put(bean.checkIndex, bean)
            }
        }
        val collection = map.toSortedMap().values
        val list = ArrayList<PhotoBean>()
        list.addAll(collection)
        return list
    }

    /**
     * Rebinds only unpicked items, because their check area and shadow depend on whether the count
     * is nine. Throws if no list has been bound.
     */
    internal fun setGrayShadowStyle() {
        if (list == null) {
            throw NullPointerException()
        }
        for (i in 0 until list!!.size) {
            if (list!![i]?.isSelected == false) {
                notifyItemChanged(i)
            }
        }
    }

    private fun log(msg: String) {
        LLog.d("PhotoWallAddAdapter", msg)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
