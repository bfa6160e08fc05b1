/*
 * Shows messages in a RecyclerView, one item_msg_primary row each, with avatar, nickname, title
 * and time. Tapping a row opens a web page for type "1" or a chat for type "5", and marks the
 * message as read in memory and in ChatDAO. Type "6" rows carry accept and refuse controls that
 * call Repo.receiveInvite, then rebind the list on success. bind must run before add, and
 * setPresenter must run before the row three from the end is bound, because both paths dereference
 * with !!.
 */
package com.pelvavo.ishow.ui.main.message

import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.local.db.ChatDAO
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.ReceiveInviteRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.MessageBean
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router
import com.pelvavo.ishow.util.ToastHelper

import de.hdodenhof.circleimageview.CircleImageView

class MessageAdapter(private val fragment: Fragment) :
        RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    /**
     * Null until bind is called, and getItemCount reports 0 meanwhile. Only bind can replace it
     * from outside.
     */
    var list: ArrayList<MessageBean>? = null
        private set
    private var presenter: MessageContract.MessagePresenter? = null

    fun setPresenter(presenter: MessageContract.MessagePresenter) {
        this.presenter = presenter
    }

    /**
     * Keeps a reference to the caller's list, so the in-place appends made by add also change the
     * caller's list.
     */
    fun bind(list: ArrayList<MessageBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Throws if bind has not run yet, because list is still null. Appends in place and redraws
     * every row.
     */
    fun add(list: ArrayList<MessageBean>) {
        this.list!!.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_msg_primary, parent, false)
        return ViewHolder(view)
    }

    /**
     * Runs again each time a holder is recycled, so every view state and listener here is reset
     * for the new bean.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = list!![position]
        ImageHelper.bindImage(holder.imgAvatar, bean.avatar, R.drawable.avatar_default)
        holder.txtUser.text = bean.nickname
        holder.txtContent.text = bean.title
        holder.txtTime.text = bean.publishTime
        // The listener captures this position's bean. A later bind of the same holder replaces the
        // listener.
        holder.itemView.setOnClickListener {
            // Any other type opens nothing but still goes through the read marking below.
            when (bean.messageType) {
                "1" -> {
                    if (bean.ext != null && !TextUtils.isEmpty(bean.ext!!.url)) {
                        Router.goWeb(fragment.context!!, bean.ext!!.url)
                    }
                }
                "5" -> {
                    // Uses the sender's own identity when companyUserIdCode is null or empty. The
                    // four fields passed in either branch must be non-null, or the !! throws.
                    if (TextUtils.isEmpty(bean.companyUserIdCode)) {
                        Router.goChat(
                            fragment.activity!!,
                            bean.userIdCode!!,
                            bean.nickname!!,
                            bean.avatar!!,
                            bean.imUserId!!
                        )
                    } else {
                        Router.goChat(
                            fragment.activity!!,
                            bean.companyUserIdCode!!,
                            bean.companyNickname!!,
                            bean.companyAvatar!!,
                            bean.companyImUserId!!
                        )
                    }
                }
            }
            // Updates the label directly instead of rebinding. The stored messageIdCode lets a
            // later queryReadStatus restore the flag on a newly loaded bean.
            if (!bean.hasRead) {
                bean.hasRead = true
                setReadStatus(bean, holder.tvReadStatus)
                ChatDAO.getInstance().insertRead(bean.messageIdCode)
            }
        }
        holder.imgAvatar.setOnClickListener {
            if (!TextUtils.isEmpty(bean.userIdCode)) {
                Router.goUser(fragment.activity!!, bean.userIdCode!!)
            }
        }
        // load the next page when nearing the end of the list
        if (position + 3 == itemCount) {
            // With 20 items this fires when position 17 is bound. Lists of fewer than 3 items
            // never trigger it, because position + 3 is then always above itemCount.
            presenter!!.loadMore()
        }

        //阅读状态
        if (!bean.hasRead) {
            // Beans with fromHuanxin set keep their own hasRead value and are never checked
            // against the local store.
            if (!bean.fromHuanxin) {
                val read = ChatDAO.getInstance().queryReadStatus(bean.messageIdCode)
                bean.hasRead = read
            }
        }

        // Called on every bind so a recycled holder never keeps the previous bean's label.
        setReadStatus(bean, holder.tvReadStatus)

        // Called for every row so that non-invite rows hide the status layout a recycled invite
        // row may have shown.
        setReceiveInviteStatus(bean, holder.itemView)
    }

    /**
     * Status 0 means the invite is unanswered and shows both buttons. Status 1 and 2 hide the
     * buttons and show the answered text. The request codes 1 and 2 match these status values.
     */
    private fun setReceiveInviteStatus(bean: MessageBean, view: View) {
        val layout = view.findViewById<ConstraintLayout>(R.id.cl_crew_status)
        if (bean.messageType == "6") {

            val ivAccept = view.findViewById<View>(R.id.iv_accept)
            val ivRefuse = view.findViewById<View>(R.id.iv_refuse)
            val tvReceived = view.findViewById<TextView>(R.id.tv_received)
            layout.visibility = View.VISIBLE
            if (bean.ext != null) {
                when (bean.ext!!.receiveStatus) {
                    0 -> {
                        ivAccept.visibility = View.VISIBLE
                        ivRefuse.visibility = View.VISIBLE
                        tvReceived.visibility = View.GONE
                        ivAccept.setOnClickListener {
                            // Sends code 1 for accept. messageIdCode must be non-null.
                            Repo.getInstance()
                                .receiveInvite(ReceiveInviteRequest(bean.messageIdCode!!, 1), object :
                                    Repo.RequestListener<BaseResponse> {
                                    // Keeps the answer in bean.ext.receiveStatus and rebinds,
                                    // so the holder that shows this bean now draws it.
                                    override fun onSuccess(data: BaseResponse) {
                                        bean.ext!!.receiveStatus = 1
                                        notifyDataSetChanged()
                                    }

                                    override fun onFailure(code: Int, msg: String) {
                                        // receiveStatus stays 0, so the buttons remain and the
                                        // user can retry.
                                        toast("接受失败，请检查网络")
                                    }

                                })
                        }
                        ivRefuse.setOnClickListener {
                            // Sends code 2 for refuse, mirroring the accept call above.
                            Repo.getInstance()
                                .receiveInvite(ReceiveInviteRequest(bean.messageIdCode!!, 2), object :
                                    Repo.RequestListener<BaseResponse> {
                                    override fun onSuccess(data: BaseResponse) {
                                        // 2 selects the refused branch when the row is drawn
                                        // again.
                                        bean.ext!!.receiveStatus = 2
                                        notifyDataSetChanged()
                                    }

                                    override fun onFailure(code: Int, msg: String) {
                                        toast("拒绝失败，请检查网络")
                                    }

                                })
                        }
                    }
                    1 -> {
                        ivAccept.visibility = View.GONE
                        ivRefuse.visibility = View.GONE
                        tvReceived.visibility = View.VISIBLE
                        tvReceived.text = "已接受试镜"
                    }
                    2 -> {
                        ivAccept.visibility = View.GONE
                        ivRefuse.visibility = View.GONE
                        tvReceived.visibility = View.VISIBLE
                        tvReceived.text = "已拒绝试镜"
                    }
                }
            }
        } else {
            layout.visibility = View.GONE
        }
    }

    /**
     * Lets the anonymous request listeners show a message through ToastHelper.
     */
    internal fun toast(info: String) {
        ToastHelper.toast(info)
    }

    /**
     * Messages whose ext is marked isSelf hide the label with INVISIBLE, which keeps its space in
     * the row. Other messages show grey read text or purple unread text.
     */
    private fun setReadStatus(bean: MessageBean, tvReadStatus: TextView) {
        Log.d(
            TAG, "setReadStatus: " + bean.title + ", " + bean.nickname + ", " +
                    bean.userIdCode + " = my:" + LoginManager.getInstance().userIdCode
        )
        if (bean.ext != null) {
            if (bean.ext!!.isSelf) {
                tvReadStatus.visibility = View.INVISIBLE
                return
            }
        }
        tvReadStatus.visibility = View.VISIBLE
        if (bean.hasRead) {
            tvReadStatus.text = "已读"
            tvReadStatus.setTextColor(Color.parseColor("#828186"))
        } else {
            tvReadStatus.text = "未读"
            tvReadStatus.setTextColor(tvReadStatus.context.getColor(R.color.primary_purple))
        }
    }

    override fun getItemCount(): Int {
        // Returns 0 before bind, so an empty adapter never reaches onBindViewHolder.
        return if (list != null) list!!.size else 0
    }

    /**
     * Looks up each view once when the holder is created. onCreateViewHolder builds one of these
     * per inflated row.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgAvatar: CircleImageView = itemView.findViewById(R.id.img_avatar)
        var txtUser: TextView = itemView.findViewById(R.id.txt_user)
        var txtContent: TextView = itemView.findViewById(R.id.tv_content)
        var txtTime: TextView = itemView.findViewById(R.id.tv_time)
        var tvReadStatus: TextView = itemView.findViewById(R.id.tv_read_status)
        var ivAccept:View? = itemView.findViewById(R.id.iv_accept)
        var ivRefuse:View? = itemView.findViewById(R.id.iv_refuse)
        var tvReceived:TextView? = itemView.findViewById(R.id.tv_received)
    }

    companion object {
        private const val TAG = "MessageAdapter"
    }
}
