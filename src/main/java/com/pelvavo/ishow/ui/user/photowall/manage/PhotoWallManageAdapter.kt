/*
 * Shows the user's photos in a grid where a tap toggles selection, and each selected photo shows
 * its 1-based pick order. The selected count lives on the presenter, and writing it updates the
 * view through the presenter's setter. The presenter supplies pages through bindList and addList,
 * and binding near the end of the list asks it for the next page. So presenter must be assigned
 * before the first bind.
 */
package com.pelvavo.ishow.ui.user.photowall.manage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.photowall.PhotoBean
import com.pelvavo.ishow.util.ImageHelper

class PhotoWallManageAdapter : RecyclerView.Adapter<PhotoWallManageAdapter.ViewHolder>() {
    /**
     * Must be set before the first bind or tap, because binding may call loadMore and taps read
     * and write checkedCount.
     */
    lateinit var presenter: PhotoWallManageContract.PhotoWallManagePresenter
    /**
     * Stays null until the first bindList, and getItemCount treats null as empty. It is publicly
     * readable so the presenter can collect checked beans for deletion.
     */
    var list: ArrayList<PhotoBean>? = null
        private set

    fun bindList(paramList: ArrayList<PhotoBean>) {
        this.list = paramList
        notifyDataSetChanged() // TODO: 考虑改成addItem ,remove ,move ,change auto
    }

    /**
     * Appends to the same ArrayList passed to bindList, so the caller's list grows too. A page
     * that arrives before any list is bound is dropped.
     */
    fun addList(paramList: ArrayList<PhotoBean>) {
        this.list?.addAll(paramList)
        notifyDataSetChanged()
    }

    /**
     * Clears every flag and pick number and redraws each row. Setting checkedCount to 0 also
     * refreshes the delete button through the presenter's setter.
     */
    fun resetChecked() {
        list?.let { list ->
            for (i in 0 until list.size) {
                list[i]?.checked = false
                list[i]?.checkIndex = 0
                notifyItemChanged(i)
            }
            presenter.checkedCount = 0
        }
    }

    private fun setGrayShadowStyle() { //根据presenter and view的生命周期,只适合在RecyclerView显示于屏幕时调用.暂时不用.
        list!!.forEachIndexed { index, bean ->
            bean?.let {
                if (!bean.checked) {
                    notifyItemChanged(index)
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_photo_wall_manage, parent, false))
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    /**
     * Prefetch example: with 30 items, binding position 27 requests the next page. The presenter
     * ignores the request while a load runs or when no pages remain.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //执行了预加载图片的效果.
        list?.let { list ->
            if (position + 3 == list.size) {
                presenter?.loadMore()
            }
        }

        list?.let { list ->
            val bean = list[position]
            bean?.let { bean ->
                ImageHelper.bindImage(holder.itemView.findViewById<ImageView>(R.id.iv_photo_manage_item), bean.smallImageUrl)
                // Badge state is always read from the bean, so a recycled holder never keeps
                // another photo's badge.
                holder.itemView.findViewById<TextView>(R.id.tv_check).visibility = if (bean.checked) View.VISIBLE else View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_check).text = bean.checkIndex.toString()

                // The listener is set again on each bind and captures this position's bean.
                holder.itemView.findViewById<ImageView>(R.id.iv_photo_manage_item)?.setOnClickListener {
                    if (bean.checked) {
                        bean.checked = false
                        presenter.checkedCount--
                        holder.itemView.findViewById<TextView>(R.id.tv_check).visibility = View.GONE
                        resetAfterUnchecked(bean.checkIndex)
                    } else {
                        // At most 20 photos can be picked, and further taps on unpicked photos do
                        // nothing.
                        if (presenter.checkedCount < 20) {
                            bean.checked = true
                            presenter.checkedCount++
                            bean.checkIndex = presenter.checkedCount
                            holder.itemView.findViewById<TextView>(R.id.tv_check).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(R.id.tv_check).text = bean.checkIndex.toString()
                        }
                    }
                }
            }
        }


    }

    /**
     * Closes the gap left by an unpick. With picks 1, 2 and 3, removing 2 turns the photo numbered
     * 3 into 2 and redraws it. The unpicked bean keeps its old number, but it is skipped because
     * it is no longer checked.
     */
    private fun resetAfterUnchecked(uncheckedIndex: Int) {
        list?.let { list ->
            for (i in 0 until list.size) {
                list[i]?.let { bean ->
                    if (bean.checked && bean.checkIndex > uncheckedIndex) {
                        bean.checkIndex--
                        notifyItemChanged(i)
                    }
                }
            }
        }
    }

    /**
     * Holds no view references, so each bind looks its views up by id.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
