/*
 * A full-screen dialog for setting a crew's status, where code 1 is draft, 2 is published and 3 is
 * ended. show passes the crew id and current status as arguments, and onViewCreated reads them and
 * selects the matching option. Selecting an option, by its icon or label, swaps the check icons,
 * shows its warning with the keyword coloured orange, and stores the code in status. submit sends
 * that code in a CrewStatusRequest, posts the same request on EventBus on success, and closes the
 * dialog whether the call succeeds or fails.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.status

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewStatusRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.util.ToastHelper
import kotlinx.android.synthetic.main.frag_crew_status.*
import org.greenrobot.eventbus.EventBus

class CrewStatusFragment : FullScreenDialogFragment() {

    private lateinit var crewIdCode: String
    /**
     * Starts at 1 until onViewCreated overwrites it from the arguments. A value outside 1 to 3
     * selects no option, yet submit still sends it unless the user picks one.
     */
    var status = 1

    companion object {
        fun show(activity: FragmentActivity, crewIdCode: String, status: Int) {
            val fragment = CrewStatusFragment()
            val bundle = Bundle()
            bundle.putString("crewIdCode", crewIdCode)
            bundle.putInt("status", status)
            fragment.arguments = bundle
            // The fragment is added by tag without a container, so it shows as a dialog rather
            // than sitting inside a layout.
            activity.supportFragmentManager.beginTransaction().add(fragment, "crew_status").commit()
        }
    }

    private val hintDraft = "请注意！选择草稿表示目前该剧组信息处于创建未确认过程中，其他用户将无法查阅到剧组信息"
    private val hintPublish = "请注意！选择上线后的剧组信息将处于发布状态，不可再进行剧组信息内容编辑"
    private val hintEnd = "请注意！选择完结状态标识该剧组相关作业活动已经完结，请确认您的选择"

    override fun onStart() {
        super.onStart()
        // Clears the window background so only the layout's own drawing shows around the content.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_crew_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments must come from show, because opening the fragment any other way makes
        // these !! calls throw.
        crewIdCode = arguments!!.getString("crewIdCode")
        status = arguments!!.getInt("status")
        when(status) {
            1 -> onDraftStatus()
            2 -> onPublishStatus()
            3 -> onEndStatus()
        }
        iv_close.setOnClickListener {
            dismiss()
        }
        iv_publish.setOnClickListener {
            onPublishStatus()
        }
        tv_publish.setOnClickListener {
            onPublishStatus()
        }
        iv_end.setOnClickListener {
            onEndStatus()
        }
        tv_end.setOnClickListener {
            onEndStatus()
        }
        iv_draft.setOnClickListener {
            onDraftStatus()
        }
        tv_draft.setOnClickListener {
            onDraftStatus()
        }
        tv_ok.setOnClickListener {
            submit()
        }
    }

    private fun onPublishStatus() {
        tv_desc.text = buildSpannable(hintPublish, "上线")
        iv_draft_status.setImageResource(R.drawable.crew_status_unchecked)
        iv_end_status.setImageResource(R.drawable.crew_status_unchecked)
        iv_publish_status.setImageResource(R.drawable.crew_status_checked)
        status = 2
    }

    private fun onEndStatus() {
        tv_desc.text = buildSpannable(hintEnd, "完结")
        iv_draft_status.setImageResource(R.drawable.crew_status_unchecked)
        iv_end_status.setImageResource(R.drawable.crew_status_checked)
        iv_publish_status.setImageResource(R.drawable.crew_status_unchecked)
        status = 3
    }

    private fun onDraftStatus() {
        tv_desc.text = buildSpannable(hintDraft, "草稿")
        iv_draft_status.setImageResource(R.drawable.crew_status_checked)
        iv_end_status.setImageResource(R.drawable.crew_status_unchecked)
        iv_publish_status.setImageResource(R.drawable.crew_status_unchecked)
        status = 1
    }

    /**
     * Colours only the first occurrence of important. Each of the three hints puts its keyword
     * right after 请注意！选择, so start is 6 and end is 8; with "上线" in hintPublish, characters 6 to 7
     * turn orange. A keyword missing from str would give start -1, and setSpan would reject it.
     */
    private fun buildSpannable(str: String, important: String): SpannableString {
        val spannable = SpannableString(str)
        val start = str.indexOf(important)
        val end = start + important.length
        spannable.setSpan(ForegroundColorSpan(resources.getColor(R.color.text_orange)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun submit() {
        val req = CrewStatusRequest(crewIdCode, status)
        Repo.getInstance().updateCrewStatus(req, object: Repo.RequestListener<BaseResponse> {
            override fun onSuccess(data: BaseResponse) {
                // Posting the request object itself gives subscribers both crewIdCode and the
                // chosen status.
                EventBus.getDefault().post(req)
                dismiss()
            }

            override fun onFailure(code: Int, msg: String) {
                // The dialog also closes on failure, so the user must reopen it to try again.
                ToastHelper.toast("操作失败，请检查网络")
                dismiss()
            }
        })
    }
}
