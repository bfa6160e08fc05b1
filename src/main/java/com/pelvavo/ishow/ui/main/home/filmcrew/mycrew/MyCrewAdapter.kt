/*
 * RecyclerView adapter that lists the user's film crews. bind replaces the list and add appends to
 * it, and both redraw every row. onStatusEvent changes one crew's status in place and redraws only
 * that row. Each bound row shows the name, a status label, the creation time and the cover. Its
 * buttons open the status, actor, announcement and edit screens for that crew through the held
 * activity, and tapping the cover opens its link in the web view.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew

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
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewStatusRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.ui.main.Router
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.actor.CrewActorListFragment
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce.AnnounceListFrag
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.edit.CrewEditFragment
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.status.CrewStatusFragment
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog

class MyCrewAdapter(var activity: FragmentActivity) : RecyclerView.Adapter<MyCrewAdapter.ViewHolder>() {
    private val tag = "MyCrewAdapter"

    var presenter: MyCrewContract.MyCrewPresenter? = null

    var list: ArrayList<CrewBean>? = ArrayList()
    /**
     * Linear search by filmCrewIdCode that stops at the first match. For example, a matching item
     * at index 2 gets the new status, and only row 2 is rebound. A null list or no match changes
     * nothing.
     */
    fun onStatusEvent(event: CrewStatusRequest) {
        list?.let {
            for (i in it.indices) {
                if (it[i].filmCrewIdCode == event.filmCrewIdCode) {
                    it[i].status = event.status
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    fun bind(list: ArrayList<CrewBean>) {
        LLog.d(tag, "bind()  listsize=${list.size}")
        // The caller's ArrayList is stored by reference, so later add calls append into that same
        // list object.
        this.list = list
        notifyDataSetChanged()
    }

    fun add(list: ArrayList<CrewBean>) {
        // When list has been set to null, nothing is appended, but the full refresh still runs.
        this.list?.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_crew, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With a null list the holder is left showing whatever it last held.
        val bean = list?.get(position) ?: return
        holder.itemView.findViewById<TextView>(R.id.tv_crew_name).text = bean.filmCrewName
        holder.itemView.findViewById<TextView>(R.id.tv_crew_status).text =
            when (bean.status) {
                1 -> "草稿"
                2 -> "上线"
                3 -> "完结"
                0 -> "删除"
                else -> "未知"
            }
        holder.itemView.findViewById<TextView>(R.id.tv_crew_create_time).text = bean.createTime
        ImageHelper.bindImage(holder.itemView.findViewById(R.id.iv_crew_cover), bean.frontCover)
        // Both the switch text and the expand icon open the same status screen, with a null status
        // sent as 1. These handlers and the ones below need filmCrewIdCode to be non-null, because
        // the !! throws at click time.
        holder.itemView.findViewById<TextView>(R.id.tv_status_switch).setOnClickListener {
            CrewStatusFragment.show(activity, bean.filmCrewIdCode!!, bean.status ?: 1)
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_crew_expand).setOnClickListener {
            CrewStatusFragment.show(activity, bean.filmCrewIdCode!!, bean.status ?: 1)
        }

        holder.itemView.findViewById<LinearLayout>(R.id.btn_manage_actors).setOnClickListener {
            CrewActorListFragment.show(activity, bean.filmCrewIdCode!!)
        }

        holder.itemView.findViewById<LinearLayout>(R.id.btn_manage_announce).setOnClickListener {
            AnnounceListFrag.show(activity, bean.filmCrewIdCode!!)
        }

        holder.itemView.findViewById<ConstraintLayout>(R.id.btn_crew_edit).setOnClickListener {
            CrewEditFragment.show(activity, bean.filmCrewIdCode!!)
        }

        holder.itemView.findViewById<ImageView>(R.id.iv_crew_cover).setOnClickListener {
            // Tapping the cover does nothing when the crew has no link URL.
            bean.filmCrewLinkUrl?.let {
                Router.goWeb(holder.itemView.context, it)
            }
        }
    }

    /**
     * Holds no view references, so onBindViewHolder looks each view up with findViewById on every
     * bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
