/*
 * Lists the user's film crews as cards showing name, status label, creation time and cover, with
 * buttons that open the status, actor, announcement and edit screens for each crew. bind replaces
 * the list, add appends a page, and onStatusEvent updates a single crew's status in place. Paging
 * is driven from onBindViewHolder, and loadMoreAt records the item count at which the last page
 * was requested so the same count does not ask twice.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewStatusRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor.CrewActorListFragment
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce.AnnounceListFrag
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.edit.CrewEditFragment
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.status.CrewStatusFragment
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.Router

class MyCrewAdapter(var activity: FragmentActivity): RecyclerView.Adapter<MyCrewAdapter.ViewHolder>() {

    private val tag = "MyCrewAdapter"
    /**
     * Starts empty rather than null. If it is null, add drops the new items.
     */
    var list: ArrayList<CrewBean>? = ArrayList()
    var presenter: MyCrewContract.MyCrewPresenter? = null
    /**
     * Item count at the last load-more request, or -1 if none has been made for the current list.
     */
    var loadMoreAt = -1

    /**
     * Updates only the first crew whose id matches and redraws just that row. An unmatched id
     * changes nothing.
     */
    fun onStatusEvent(event: CrewStatusRequest) {
        list?.apply {
            for (i in indices) {
                if (get(i).filmCrewIdCode == event.filmCrewIdCode) {
                    get(i).status = event.status
                    notifyItemChanged(i)
                    return
                }
            }
        }
    }

    fun bind(list: ArrayList<CrewBean>) {
        LLog.d(tag, "bind()  listsize=${list.size}")
        this.list = list
        // Resets the marker so the new list can request pages again, even when its size equals the
        // old marker.
        loadMoreAt = -1
        notifyDataSetChanged()
    }

    /**
     * loadMoreAt is kept, so 20 rows plus a page of 10 gives 30 rows, and binding row 27 can
     * request again.
     */
    fun add(list: ArrayList<CrewBean>) {
        this.list?.apply {
            addAll(list)
        }
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_crew, parent, false))

    override fun getItemCount() = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list?.get(position)?.let { data ->
            holder.itemView.apply {
                findViewById<TextView>(R.id.tv_crew_name).apply {
                    text = data.filmCrewName
                }
                findViewById<TextView>(R.id.tv_crew_status).apply {
                    // A status that matches none of the Constants values, or a null status, shows
                    // the fallback label.
                    text = when(data.status) {
                        Constants.CREW_STATUS_DRAFT -> "草稿"
                        Constants.CREW_STATUS_PUBLISHED -> "上线"
                        Constants.CREW_STATUS_END -> "完结"
                        Constants.CREW_STATUS_DELETED -> "删除"
                        else -> "未知"
                    }
                }
                findViewById<TextView>(R.id.tv_crew_create_time).apply {
                    text = data.createTime
                }
                findViewById<ImageView>(R.id.iv_crew_cover).apply {
                    ImageHelper.bindImage(this, data.frontCover)
                }
                // The status text and the expand arrow open the same screen. A null status is
                // passed as 1.
                findViewById<TextView>(R.id.tv_status_switch).setOnClickListener {
                    CrewStatusFragment.show(activity, data.filmCrewIdCode!!, data.status ?: 1)
                }
                findViewById<ImageView>(R.id.iv_crew_expand).setOnClickListener {
                    CrewStatusFragment.show(activity, data.filmCrewIdCode!!, data.status ?: 1)
                }
                findViewById<LinearLayout>(R.id.btn_manage_actors).setOnClickListener {
                    CrewActorListFragment.show(activity, data.filmCrewIdCode!!)
                }
                findViewById<LinearLayout>(R.id.btn_manage_announce).setOnClickListener {
                    AnnounceListFrag.show(activity, data.filmCrewIdCode!!)
                }
                findViewById<ConstraintLayout>(R.id.btn_crew_edit).setOnClickListener {
                    CrewEditFragment.show(activity, data.filmCrewIdCode!!)
                }
                // Opens the crew's link in a web page only when one is set.
                findViewById<ImageView>(R.id.iv_crew_cover).setOnClickListener {
                    data.filmCrewLinkUrl?.let {
                        Router.goWeb(context, it)
                    }
                }
            }
            // Requests the next page when the third-from-last row binds, as CrewListAdapter does.
            if (position == itemCount - 3 && loadMoreAt != itemCount) {
                loadMoreAt = itemCount
                // If presenter is null, the marker is still set but no page is requested.
                presenter?.loadMore()
            }
        }
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view)
}
