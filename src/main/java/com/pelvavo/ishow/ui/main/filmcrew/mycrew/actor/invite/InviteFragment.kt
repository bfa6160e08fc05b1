/*
 * Bottom dialog where the crew writes an invitation to a trial for one actor and sends it. show()
 * adds it to the current top activity, and onSaveInstanceState and onCreate carry the actor bean
 * and crew code across recreation. onViewCreated fills the text box with a greeting built from the
 * actor's nickname and changes the send button's background as the text becomes empty or
 * non-empty. The button calls invite(). When the request succeeds, invite() posts an InviteEvent
 * with the actor on the default EventBus, shows a toast and closes the dialog.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor.invite

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class InviteFragment(
  var actorBean: CrewActorListResponse.DataBean.CrewActorBean = CrewActorListResponse.DataBean.CrewActorBean(),
  var filmCrewIdCode: String = ""
) : DialogFragment() {
  companion object {
    fun show(bean: CrewActorListResponse.DataBean.CrewActorBean, filmCrewIdCode: String) {
      // This requires the activity held by ShowApplication.refTopActivity to be a live
      // FragmentActivity; if it is null or of another type, the cast throws.
      val activity = ShowApplication.refTopActivity.get() as FragmentActivity
      val inviteFrag = InviteFragment(bean, filmCrewIdCode)
      activity.supportFragmentManager
        .beginTransaction()
        .add(inviteFrag, "invite_frag")
        .commit()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    savedInstanceState?.let {
      // onSaveInstanceState always writes both keys, so any saved bundle holds the bean this cast
      // expects.
      actorBean = it.getSerializable("actor_bean") as CrewActorListResponse.DataBean.CrewActorBean
      filmCrewIdCode = it.getString("film_crew_id_code", "")
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putSerializable("actor_bean", actorBean)
    outState.putString("film_crew_id_code", filmCrewIdCode)
  }

  override fun onStart() {
    super.onStart()
    // The window exists by onStart, so its background, bottom gravity, full width and wrapped
    // height are set here.
    requireDialog().window!!.setBackgroundDrawableResource(R.drawable.new_bg_transparent)
    val layoutParams = requireDialog().window!!.attributes
    layoutParams.gravity = Gravity.BOTTOM
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    requireDialog().window!!.attributes = layoutParams
  }

  override fun onResume() {
    super.onResume()
    // This is posted so it runs after the EditText is attached. toggleSoftInput flips the
    // keyboard's state, so it opens when it was hidden.
    requireView().findViewById<EditText>(R.id.et_invite).post {
      val inputEt = requireView().findViewById<EditText>(R.id.et_invite)
      val imm = inputEt.context
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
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
    requireView().findViewById<EditText>(R.id.et_invite).requestFocus()
    // The greeting is the starting text. With it the box is never empty at first, so the send
    // button starts with its active background.
    val tips = "${actorBean.nickname}您好,  您的Vcr已经通过试镜，请您于以下时间参加试戏: "
    requireView().findViewById<EditText>(R.id.et_invite).setText(tips)
    // This puts the cursor after the greeting, so anything typed is added at the end.
    requireView().findViewById<EditText>(R.id.et_invite).setSelection(tips.length)
    requireView().findViewById<EditText>(R.id.et_invite).addTextChangedListener(object : TextWatcher{
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only the background changes; the button stays clickable, and invite() checks for empty
        // text itself.
        if ((s?.length ?: 0) > 0) {
          requireView().findViewById<TextView>(R.id.tv_invite).setBackgroundResource(R.drawable.btn_send_bg)
        } else {
          requireView().findViewById<TextView>(R.id.tv_invite).setBackgroundResource(R.drawable.btn_send_invalid_bg)
        }
      }

      override fun afterTextChanged(s: Editable?) {

      }
    })
    requireView().findViewById<TextView>(R.id.tv_invite).setOnClickListener {
      invite(actorBean, filmCrewIdCode)
    }
  }

  private fun invite(
    bean: CrewActorListResponse.DataBean.CrewActorBean,
    filmCrewIdCode: String
  ) {
    val inputTv = requireView().findViewById<EditText>(R.id.et_invite)
    // When the text is empty or the actor has no userIdCode, the tap does nothing and gives no
    // message. userIdCode is known to be non-empty on the next line because of this check.
    if (inputTv.text.toString().isNotEmpty() && !TextUtils.isEmpty(bean.userIdCode)) {
      Repo.getInstance().inviteTrial(
        InviteRequest(
          filmCrewIdCode,
          bean.userIdCode!!,
          requireView().findViewById<EditText>(R.id.et_invite).text.toString()
        ),
        object : Repo.RequestListener<BaseResponse> {
          override fun onSuccess(data: BaseResponse) {
            // CrewActorListFragment receives this event and passes it to both of its adapters.
            EventBus.getDefault().post(InviteEvent(bean))
            ToastHelper.toast("邀请成功")
            dismiss()
          }

          // Every failure code gets the same message. The dialog stays open with the text kept, so
          // the user can send again.
          override fun onFailure(code: Int, msg: String) {
            ToastHelper.toast("邀请失败，请检查网络")
          }
        }
      )
    }
  }
}
