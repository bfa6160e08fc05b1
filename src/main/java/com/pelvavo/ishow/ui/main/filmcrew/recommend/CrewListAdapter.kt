/*
 * A RecyclerView adapter for the crew list. It draws optional leading notice rows (HEAD_SIZE of
 * them, currently 0), then one row per CrewBean, using the certified or not-certified layout
 * according to certifyFlag. bindList replaces the data and addList appends a page, and binding the
 * row three from the end asks the presenter to load more. A category header appears on the first
 * data row when it is certified and on the first not-certified row of each run.
 */
package com.pelvavo.ishow.ui.main.filmcrew.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * 剧组列表adapter，区分已认证与未认证剧组
 */
class CrewListAdapter : RecyclerView.Adapter<CrewListAdapter.ViewHolder>() {

    /**
     * Set from outside; while null, reaching the end of the list loads nothing.
     */
    var presenter: CrewListContract.CrewListPresenter? = null
    /**
     * Stays null until bindList receives a non-null list, so addList before that appends nothing.
     */
    private var list: ArrayList<CrewBean>? = null
    private val TYPE_CERTIFIED = 1 //已认证
    private val TYPE_NOT_CERTIFIED = 2 //未认证
    /**
     * Value 0 is also what onCreateViewHolder's else branch inflates as the notice layout.
     */
    private var TYPE_NOTICE = 0 //通知

    /**
     * Offset between adapter positions and list indices: position p shows list[p - HEAD_SIZE], so
     * with 0 they are equal.
     */
    private var HEAD_SIZE = 0

    fun bindList(aList: ArrayList<CrewBean>?) {
        // A null argument is ignored and the previous list stays shown; otherwise the given list
        // object itself becomes the adapter's data.
        if (aList != null) {
            list = aList
            notifyDataSetChanged()
        }
    }

    fun addList(aList: ArrayList<CrewBean>?) {
        if (aList != null) {
            // Appends to the current list and refreshes everything, not just the inserted range.
            list?.addAll(aList)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = when (viewType) {
            TYPE_CERTIFIED -> R.layout.item_crew_certified
            TYPE_NOT_CERTIFIED -> R.layout.item_crew_not_certified
            else -> R.layout.crew_list_notice_item
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun getItemViewType(position: Int): Int {
        val i: Int
        // Positions below HEAD_SIZE, including negative ones probed from onBindViewHolder, count
        // as notice rows.
        if (position >= HEAD_SIZE) {
            val itemData = list?.let { list ->
                list[position - HEAD_SIZE]?.let {
                    list[position - HEAD_SIZE]
                }
            }
            // Only certifyFlag 1 gives the certified type; any other value, a null flag or a null
            // list gives not certified.
            val ret = itemData?.let { itemData.certifyFlag }.let {
                when (it) {
                    1 ->{
                        TYPE_CERTIFIED }
                    else -> TYPE_NOT_CERTIFIED
                }
            }
            i = ret
        } else {
            i = TYPE_NOTICE
        }

        return i
    }

    override fun getItemCount(): Int {
        // Data rows plus the notice rows in front of them.
        return (list?.size ?: 0) + HEAD_SIZE
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Notice rows have no data to bind.
        if (TYPE_NOTICE == viewType) {
            return
        }
        list?.let { list ->
            list[position-HEAD_SIZE]?.let { data->
                holder.itemView?.let { itemView ->
                    itemView.findViewById<TextView>(R.id.tv_film_name).text = data.filmCrewName
                    itemView.findViewById<TextView>(R.id.tv_film_type).text =
                        data.repertoireCategory
                    val iv_cover = itemView.findViewById<ImageView>(R.id.iv_film_cover)
                    ImageHelper.bindImage(iv_cover, data.frontCover)
                    itemView.setOnClickListener {
                        data.filmCrewLinkUrl?.let {
                            Router.goWeb(itemView.context, it)
                        }
                    }
                    // Both branches set visibility so a recycled row never keeps the ended overlay
                    // from an earlier item.
                    if (data.status == Constants.CREW_STATUS_END) {
                        itemView.findViewById<ConstraintLayout>(R.id.cl_expired).visibility =
                            View.VISIBLE
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.cl_expired).visibility =
                            View.GONE
                    }

                    when (viewType) {
                        TYPE_CERTIFIED -> {
                            // Only the first data row shows the certified category header, e.g.
                            // position 0 when HEAD_SIZE is 0.
                            if (position == HEAD_SIZE) {
                                itemView.findViewById<View>(R.id.view_category_bg).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_category).visibility =
                                    View.VISIBLE
                            } else {
                                itemView.findViewById<View>(R.id.view_category_bg).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tv_category).visibility =
                                    View.GONE
                            }
                            val iv_avatar = itemView.findViewById<CircleImageView>(R.id.iv_avatar)
                            ImageHelper.bindImage(iv_avatar, data.avatar)
                            itemView.findViewById<TextView>(R.id.tv_announce_num).text = data.announceNum
                            itemView.findViewById<TextView>(R.id.tv_film_date).text = data.endTime
                            itemView.findViewById<TextView>(R.id.tv_film_address).text = data.filmAddress
                        }
                        TYPE_NOT_CERTIFIED -> {
                            // The header shows unless the previous row is also not certified. With
                            // HEAD_SIZE 0, position 0 checks position -1, which returns
                            // TYPE_NOTICE, so the header shows there.
                            if (getItemViewType(position-1) == TYPE_NOT_CERTIFIED) {
                                itemView.findViewById<View>(R.id.view_category_bg).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tv_category).visibility =
                                    View.GONE
                                itemView.findViewById<TextView>(R.id.tv_category_right).visibility =
                                    View.GONE
                            } else {
                                itemView.findViewById<View>(R.id.view_category_bg).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_category).visibility =
                                    View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_category_right).visibility =
                                    View.VISIBLE                            }
                            // Not-certified rows prefix each value with a label, unlike the
                            // certified layout, which shows the raw fields.
                            itemView.findViewById<TextView>(R.id.tv_film_address).text = "拍摄地点： ${data.filmAddress}"
                            itemView.findViewById<TextView>(R.id.tv_film_date).text = "拍摄时间：  ${data.filmTime}"
                            itemView.findViewById<TextView>(R.id.tv_film_cycle).text = "拍摄周期：  ${data.filmCycle}"
                        }
                        else -> {}
                    }
                }
                // Paging trigger: with 20 rows, binding position 17 calls loadMore. It fires
                // whenever that row is bound, so scrolling back onto it calls loadMore again.
                if (position == itemCount - 3) {
                    presenter?.loadMore()
                }
            }
        }
    }

    /**
     * Holds no view references, so each bind looks its views up again with findViewById.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
