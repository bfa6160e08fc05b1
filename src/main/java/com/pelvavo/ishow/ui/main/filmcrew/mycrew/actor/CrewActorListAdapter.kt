/*
 * Lists the actors of one crew in one of two modes set by type. Recommended actors get an invite
 * button that opens an invite dialog. Already-invited actors get that button relabelled as
 * invited. The presenter fills each list through bindData. An invite event then moves an actor
 * between the two adapters: the recommend one removes it by userIdCode and the invited one appends
 * it.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor.invite.InviteEvent
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor.invite.InviteFragment
import com.pelvavo.ishow.util.ImageHelper
import de.hdodenhof.circleimageview.CircleImageView

class CrewActorListAdapter(var type: Int, var filmCrewIdCode: String) : RecyclerView.Adapter<CrewActorListAdapter.ViewHolder>() {

    companion object {
        const val TYPE_RECOMMEND = 0
        const val TYPE_INVITED = 1
    }

    /**
     * Replaced wholesale by bindData, which keeps the caller's list rather than a copy.
     */
    private var list: ArrayList<CrewActorListResponse.DataBean.CrewActorBean> = arrayListOf()

    var presenter: CrewActorListContract.CrewActorPresenter?=null

    /**
     * 被邀请列表刷新（从推荐列表移到被邀请列表）
     */
    fun onInviteEvent(event: InviteEvent) {
        if (type == TYPE_RECOMMEND) {
            // The actor must carry a userIdCode here, because a null one throws.
            removeUser(event.actorBean.userIdCode!!)

        } else if (type == TYPE_INVITED) {
            addUser(event.actorBean)
        }

    }

    fun bindData(list: ArrayList<CrewActorListResponse.DataBean.CrewActorBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun removeUser(userIdCode: String) {
        val count = list.size
        // count is read only once, so the loop must stop after a removal. With 3 rows and a match
        // at 1, row 1 is removed and the loop ends rather than reading index 2 of a 2-row list.
        for (i in 0 until count) {
            val bean = list[i]

            if (bean.userIdCode == userIdCode) {
                list.removeAt(i)
                notifyItemRemoved(i)
                break
            }
        }
    }

    fun addUser(bean: CrewActorListResponse.DataBean.CrewActorBean) {
        list.add(bean)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_crew_actor, parent, false)).apply {
            val tvInvite = itemView.findViewById<TextView>(R.id.tv_invite)
            // Applied once when the holder is created, so recommend holders keep the layout's
            // default look.
            if (type == TYPE_INVITED) {
                tvInvite.text = "已邀请"
                tvInvite.setBackgroundResource(R.drawable.new_bg_btn_general_gray_2)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            val bean = list[position] ?: return
            bean.avatar?.let {
                ImageHelper.bindImage(findViewById<CircleImageView>(R.id.iv_avatar), it)
            }

            //名字
            findViewById<TextView>(R.id.tv_name).text = bean.nickname

            //上传作业
            findViewById<TextView>(R.id.tv_upload_num).text = "上传作业： ${bean.uploadVideoNum}"

            //通过作业
            findViewById<TextView>(R.id.tv_passed_num).text = "通过作业： ${bean.passVideoNum}"

            // Invited rows stop here, so only recommended rows get the invite click listener.
            if (type != TYPE_RECOMMEND) return

            findViewById<TextView>(R.id.tv_invite).setOnClickListener {
                InviteFragment.show(bean, filmCrewIdCode)
            }
        }
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
