/*
 * A full-screen dialog for choosing one of three statuses (draft, published, ended) for the crew
 * identified by crewIdCode, then submitting that choice. show() passes the crew id and starting
 * status as arguments. onViewCreated reads them, applies the matching selection and wires the
 * click targets. Each of the three selection methods redraws the shared description and check
 * icons and records the choice in status. submit() sends status through Repo, posts the request on
 * the EventBus on success, and closes the dialog whether the call succeeds or fails.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.status

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewStatusRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.util.ToastHelper

import org.greenrobot.eventbus.EventBus

class CrewStatusFragment : FullScreenDialogFragment() {

    private lateinit var crewIdCode: String
    /**
     * Holds the current selection: the default is overwritten from the arguments in onViewCreated,
     * then by each option tap, and submit() sends whatever it holds at that moment.
     */
    var status: Int = 1

    companion object {
        fun show(activity: FragmentActivity, crewIdCode: String, status: Int) {
            val fragment = CrewStatusFragment()
            val bundle = Bundle()
            bundle.putString("crewIdCode", crewIdCode)
            bundle.putInt("status", status)
            fragment.arguments = bundle
            // The fragment is added by tag with no container, so it is shown only as its dialog;
            // commit() runs the transaction asynchronously.
            activity.supportFragmentManager.beginTransaction().add(fragment, "crew_status").commit()
        }
    }

    private val hintDraft = "请注意！选择草稿表示目前该剧组信息处于创建未确认过程中，其他用户将无法查阅到剧组信息"
    private val hintPublish = "请注意！选择上线后的剧组信息将处于发布状态，不可再进行剧组信息内容编辑"
    private val hintEnd = "请注意！选择完结状态标识该剧组相关作业活动已经完结，请确认您的选择"

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog window exists by then; the transparent background
        // leaves only the inflated layout visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.frag_crew_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both arguments are expected from show(): a missing crewIdCode throws here, while a
        // missing status reads as 0.
        crewIdCode = arguments!!.getString("crewIdCode")!!
        status = arguments!!.getInt("status")

        // A status matching none of the three constants leaves no option checked, yet status keeps
        // that value and would be submitted unchanged.
        when (status) {
            Constants.CREW_STATUS_DRAFT -> onDraftStatus()
            Constants.CREW_STATUS_PUBLISHED -> onPublishStatus()
            Constants.CREW_STATUS_END -> onEndStatus()
        }

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // Each option's icon and its label call the same selection method, so tapping either
        // selects the option.
        requireView().findViewById<ImageView>(R.id.iv_publish).setOnClickListener { onPublishStatus() }
        requireView().findViewById<TextView>(R.id.tv_publish).setOnClickListener { onPublishStatus() }
        requireView().findViewById<ImageView>(R.id.iv_end).setOnClickListener { onEndStatus() }
        requireView().findViewById<TextView>(R.id.tv_end).setOnClickListener { onEndStatus() }
        requireView().findViewById<ImageView>(R.id.iv_draft).setOnClickListener { onDraftStatus() }
        requireView().findViewById<TextView>(R.id.tv_draft).setOnClickListener { onDraftStatus() }
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener { submit() }
    }

    /**
     * All three selection methods set all three check icons, so exactly one shows as checked; a
     * new status needs the same icons updated in every method.
     */
    private fun onPublishStatus() {
        requireView().findViewById<TextView>(R.id.tv_desc)
            .text = buildSpannable(hintPublish, "上线")
        requireView().findViewById<ImageView>(R.id.iv_draft_status)
            .setImageResource(R.drawable.crew_status_unchecked)
        requireView().findViewById<ImageView>(R.id.iv_end_status)
            .setImageResource(R.drawable.crew_status_unchecked)
        requireView().findViewById<ImageView>(R.id.iv_publish_status)
            .setImageResource(R.drawable.crew_status_checked)
        // Set after the UI update; submit() reads only this field, not the icons.
        status = Constants.CREW_STATUS_PUBLISHED
    }

    private fun onEndStatus() {
        requireView().findViewById<TextView>(R.id.tv_desc)
            .text = buildSpannable(hintEnd, "完结")
        requireView().findViewById<ImageView>(R.id.iv_draft_status)
            .setImageResource(R.drawable.crew_status_unchecked)
        requireView().findViewById<ImageView>(R.id.iv_end_status)
            .setImageResource(R.drawable.crew_status_checked)
        requireView().findViewById<ImageView>(R.id.iv_publish_status)
            .setImageResource(R.drawable.crew_status_unchecked)
        status = Constants.CREW_STATUS_END
    }

    private fun onDraftStatus() {
        requireView().findViewById<TextView>(R.id.tv_desc)
            .text = buildSpannable(hintDraft, "草稿")
        requireView().findViewById<ImageView>(R.id.iv_draft_status)
            .setImageResource(R.drawable.crew_status_checked)
        requireView().findViewById<ImageView>(R.id.iv_end_status)
            .setImageResource(R.drawable.crew_status_unchecked)
        requireView().findViewById<ImageView>(R.id.iv_publish_status)
            .setImageResource(R.drawable.crew_status_unchecked)
        status = Constants.CREW_STATUS_DRAFT
    }

    // 将提示文案中的关键字标为橙色
    private fun buildSpannable(str: String, important: String): SpannableString {
        // The keyword must occur in the hint text, since the span starts at its first index.
        val string = SpannableString(str)
        val i = str.indexOf(important)
        // The span covers the keyword only, e.g. a two-character keyword found at index 7 colours
        // characters 7 and 8.
        string.setSpan(ForegroundColorSpan(resources.getColor(R.color.text_orange)), i, i + important.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return string
    }

    private fun submit() {
        // The request is built when OK is tapped, so it carries the last selection made.
        val req = CrewStatusRequest(crewIdCode, status)
        Repo.getInstance().updateCrewStatus(req, object : Repo.RequestListener<BaseResponse> {
            override fun onFailure(code: Int, msg: String) {
                // On failure the user gets a toast and the dialog closes; the chosen status is not
                // kept for a retry.
                ToastHelper.toast("操作失败，请检查网络")
                dismiss()
            }

            override fun onSuccess(data: BaseResponse) {
                // The same request object is posted, so subscribers receive both crewIdCode and
                // the new status.
                EventBus.getDefault().post(req)
                dismiss()
            }
        })
    }
}
