/*
 * Shows a full-screen dialog explaining that messaging needs identity verification. Part of the
 * explanatory text is highlighted in red. One button closes the dialog, and the other opens the
 * director verification page from UrlHelper and then closes it.
 */
package com.pelvavo.ishow.ui.user.auth

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.util.Router

class AuthFragment : FullScreenDialogFragment() {

    companion object {
        /**
         * Adds the fragment with the tag "auth_frag" and no container view, so it is shown as a
         * dialog rather than placed in a layout.
         */
        fun show(activity: FragmentActivity) {
            val fragment = AuthFragment()
            activity.supportFragmentManager.beginTransaction()
                .add(
                    fragment, "auth_frag"
                )
                .commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_chat_auth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val string = "为保障用户安全，防止网络欺诈，私信发送功能仅针对通过实名认证的剧组或导演开放，如果您具备剧组或导演身份请点此申请实名认证"
        val spannableString = SpannableString(string).apply {
            val colorSpan = ForegroundColorSpan(resources.getColor(R.color.primary_red))
            // Colors the four characters from index 26 up to, but not including, index 30. Any
            // change to the text means these offsets must be updated.
            setSpan(colorSpan, 26, 30, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        requireView().findViewById<TextView>(R.id.tv_remind)
            .apply {
                text = spannableString
            }

        requireView().findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            dismiss()
        }

        // Opens the verification page and closes the dialog straight away, so returning from the
        // web page does not bring the dialog back.
        requireView().findViewById<TextView>(R.id.tv_go_auth).setOnClickListener {
            Router.goWeb(
                context!!,
                UrlHelper.getInstance().getUrlBean()?.authenticateDirectorUrl
            )

            dismiss()
        }
    }
}
