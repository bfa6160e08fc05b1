/*
 * Displays one of a crew's two actor lists, chosen by type. In the recommended list, each actor
 * has an invite button that opens InviteFragment for this crew. In the invited list, the button is
 * relabelled and greyed out. bindData replaces the list, and onInviteEvent keeps it current
 * afterwards: it removes the invited actor from the recommended list and appends that actor to the
 * invited list. This way, a pair of these adapters reflects one invitation without reloading.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.actor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.actor.invite.InviteEvent
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.actor.invite.InviteFragment
import com.pelvavo.ishow.util.ImageHelper

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class CrewActorListAdapter(var type: Int, var filmCrewIdCode: String) : RecyclerView.Adapter<CrewActorListAdapter.ViewHolder>() {

    companion object {
        const val TYPE_RECOMMEND = 0
        const val TYPE_INVITED = 1
    }

    private var list = ArrayList<CrewActorListResponse.DataBean.ActorBean>()
    var presenter: CrewActorListContract.CrewActorPresenter? = null

    /**
     * userIdCode must be non-null when this is a recommended-list adapter. Any other type value is
     * ignored.
     */
    fun onInviteEvent(event: InviteEvent) {
        when (type) {
            TYPE_RECOMMEND -> {
                removeUser(event.actorBean.userIdCode!!)
            }
            TYPE_INVITED -> {
                addUser(event.actorBean)
            }
        }
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws all rows.
     */
    fun bindData(list: ArrayList<CrewActorListResponse.DataBean.ActorBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun removeUser(userIdCode: String) {
        // Removes only the first match. The break stops the loop right after removeAt, before any
        // shifted index is read. If no row has this userIdCode, nothing changes.
        for (size in list.indices) {
            if (list[size].userIdCode == userIdCode) {
                list.removeAt(size)
                notifyItemRemoved(size)
                break
            }
        }
    }

    fun addUser(bean: CrewActorListResponse.DataBean.ActorBean) {
        this.list.add(bean)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_crew_actor, parent, false)
        val tvInvite = view.findViewById<TextView>(R.id.tv_invite)
        // Styling is applied once when the holder is created, not on each bind, so it depends on
        // the value of type at creation time.
        if (type == TYPE_INVITED) {
            tvInvite.text = "已邀请"
            tvInvite.setBackgroundResource(R.drawable.new_bg_btn_general_gray_2)
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        list?.get(position)?.let { bean ->
            ImageHelper.bindImageLocal(itemView.findViewById<CircleImageView>(R.id.iv_avatar), bean.avatar)
            itemView.findViewById<TextView>(R.id.tv_name).text = bean.nickname
            itemView.findViewById<TextView>(R.id.tv_upload_num).text = "上传作业： ${bean.uploadVideoNum}"
            itemView.findViewById<TextView>(R.id.tv_passed_num).text = "通过作业： ${bean.passVideoNum}"
            // Only recommended rows get a click listener, so the buttons on invited rows do
            // nothing.
            if (type == TYPE_RECOMMEND) {
                itemView.findViewById<TextView>(R.id.tv_invite).setOnClickListener {
                    bean?.let {
                        InviteFragment.show(it, filmCrewIdCode)
                    }
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
