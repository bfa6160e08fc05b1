/*
 * Shows a bottom dialog where the crew writes a trial invitation to one actor. The text field is
 * focused and prefilled with a message that starts with the actor's nickname, and the keyboard is
 * toggled once the field is posted. The send button changes its background depending on whether
 * the field has text. A tap sends inviteTrial through Repo with the crew id, the actor's user id
 * and the text. On success it posts an InviteEvent, shows a toast and dismisses; on failure it
 * only shows a toast.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.actor.invite

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.InviteRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewActorListResponse
import com.pelvavo.ishow.util.ToastHelper
import org.greenrobot.eventbus.EventBus

class InviteFragment(var actorBean: CrewActorListResponse.DataBean.ActorBean, var filmCrewIdCode: String) : DialogFragment() {

    override fun onStart() {
        super.onStart()
        // The window is styled in onStart, when the dialog's window exists; it gets a transparent
        // background and sits at the bottom, full width and as tall as its content.
        dialog!!.window!!.setBackgroundDrawableResource(R.drawable.new_bg_transparent)
        val window = dialog!!.window
        val windowParams = window!!.attributes
        windowParams.gravity = Gravity.BOTTOM
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog!!.window!!.attributes = windowParams
    }

    override fun onResume() {
        super.onResume()
        // post defers the work until the EditText is attached; toggleSoftInput flips the
        // keyboard's state, so it opens if it is hidden when this runs.
        requireView().findViewById<EditText>(R.id.et_invite).post {
            val inputManager =
                requireView().findViewById<EditText>(R.id.et_invite)
                    .context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    companion object {
        fun show(bean: CrewActorListResponse.DataBean.ActorBean, filmCrewIdCode: String) {
            // The top activity must be a live FragmentActivity; a cleared reference or another
            // activity type makes this cast throw.
            val act = ShowApplication.refTopActivity.get() as FragmentActivity
            val f = InviteFragment(bean, filmCrewIdCode)
            act.supportFragmentManager.beginTransaction()
                .add(f, "invite_frag")
                .commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_invite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<EditText>(R.id.et_invite).isFocusable = true
        requireView().findViewById<EditText>(R.id.et_invite).isFocusableInTouchMode = true
        // Focus is taken here so the field is ready for the keyboard opened in onResume.
        requireView().findViewById<EditText>(R.id.et_invite).requestFocus()

        val text = "${actorBean.nickname}您好,  您的Vcr已经通过试镜，请您于以下时间参加试戏: "
        requireView().findViewById<EditText>(R.id.et_invite).setText(text)
        // Puts the cursor after the prefilled text, so typing continues the message instead of
        // inserting before it.
        requireView().findViewById<EditText>(R.id.et_invite).setSelection(text.length)
        requireView().findViewById<EditText>(R.id.et_invite).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence counts as length 0; clearing the field switches the button to
                // the invalid background, and any character switches it back.
                if ((s?.length ?: 0) > 0) {
                    requireView().findViewById<TextView>(R.id.tv_invite).setBackgroundResource(R.drawable.btn_send_bg)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_invite).setBackgroundResource(R.drawable.btn_send_invalid_bg)
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tv_invite).setOnClickListener {
            invite(actorBean, filmCrewIdCode)
        }
    }

    private fun invite(bean: CrewActorListResponse.DataBean.ActorBean, filmCrewIdCode: String) {
        // Sending needs both a non-empty message and a non-empty actor user id; otherwise the tap
        // does nothing and no request is made. TextUtils.isEmpty is true for null, so the id has
        // passed a null check before the !! below.
        if (requireView().findViewById<EditText>(R.id.et_invite).text.toString().isNotEmpty() &&
            !TextUtils.isEmpty(bean.userIdCode)
        ) {
            Repo.instance.inviteTrial(InviteRequest(
                filmCrewIdCode,
                bean.userIdCode!!,
                requireView().findViewById<EditText>(R.id.et_invite).text.toString()
            ), object : Repo.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    // While its view exists, CrewActorListFragment hands this event to both of its
                    // adapters.
                    EventBus.getDefault().post(InviteEvent(bean))
                    ToastHelper.toast("邀请成功")
                    dismiss()
                }

                override fun onFailure(code: Int, msg: String) {
                    // The dialog stays open on failure, so the same text can be sent again.
                    ToastHelper.toast("邀请失败，请检查网络")
                }
            })
        }
    }
}
