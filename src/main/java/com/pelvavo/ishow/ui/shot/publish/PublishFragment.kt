/*
 * Shows the publish screen for a recorded shot, with the cover taken from the shared editor plus
 * the title, location and announce fields that the user fills in. Clicks pass these values to the
 * presenter and then call publish, export or draft on it, and the presenter reports back through
 * the progress and result callbacks. The presenter is attached only when the fragment is built
 * through newInstance. Announce choices arrive over EventBus while the view exists. A loading
 * overlay opens on publish or export clicks and closes on results or on back.
 */
package com.pelvavo.ishow.ui.shot.publish

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.shot.ShotActivity
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper
import com.pelvavo.ishow.ui.web.AnnounceChosenEvent
import com.pelvavo.ishow.ui.widget.LoadingView
import com.pelvavo.ishow.ui.widget.PickerViewHelper
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ToastHelper
import com.devilist.recyclerwheelpicker.dialog.WheelPicker
import com.tencent.ugc.TXVideoEditConstants

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PublishFragment : BackPressedFragment(), PublishContract.PublishView {

    companion object {
        /**
         * The type is not kept by the fragment; it goes only to the presenter.
         */
        fun newInstance(type: Int): PublishFragment {
            val fragment = PublishFragment()
            // the presenter attaches itself to the view in its constructor
            PublishContract.PublishPresenter(fragment, type)
            return fragment
        }
    }

    /**
     * Overlay messages for the two phases; the publish one has a line break, so it shows on two
     * lines.
     */
    private val infoGenerate = "正在生成视频"
    private val infoPublish = "生成视频完毕\n正在发布视频"
    override lateinit var presenter: PublishContract.PublishPresenter
    /**
     * Screen name sent with every analytics event from this fragment.
     */
    private val page: String
        get() = AnalyticsUtil.PAGE_PUBLISH

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration is paired with the unregister in onDestroyView, so event handlers run only
        // while requireView() has a view to update.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_publish, container, false)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sizes the baseline view to the status bar height, so content anchored to it starts below
        // the bar.
        val status = DisplayUtils.getStatusBarHeightPx(context!!)
        val baseline = requireView().findViewById<View>(R.id.baseline)
        val params = baseline.layoutParams as ConstraintLayout.LayoutParams
        params.height = status
        requireView().findViewById<View>(R.id.baseline).layoutParams = params

        // An announce passed in the arguments under "announce" is bound just like one chosen later
        // through EventBus.
        if (arguments != null) {
            val event = arguments!!.getSerializable("announce") as AnnounceChosenEvent
            if (event != null)
                bindAnnounce(event)
        }

        //设置位置
        if (context is ShotActivity) {
            requireView().findViewById<TextView>(R.id.tv_location).text = (context as ShotActivity).city
            val locationCode = (context as ShotActivity).locationCode
            if (locationCode != null) {
                presenter?.setLocation(locationCode)
            } else {
                requireView().findViewById<TextView>(R.id.tv_location).text = "上海"
                presenter?.setLocation("310000")
            }
        }
        val cover = requireView().findViewById<ImageView>(R.id.iv_cover)
        cover.setImageBitmap(EditorWrapper.getInstance().coverBitmap)
        // Presets the overlay text so the generate message is already there when the overlay
        // appears.
        requireView().findViewById<LoadingView>(R.id.loading_view).setInfo(infoGenerate)
        initClick()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the presenter starts again after the screen returns to the
        // foreground.
        presenter?.start()
    }

    /**
     * Back first closes an open overlay and resets its text and progress. Only when the overlay is
     * already hidden does it hand control to ShotActivity. It returns true in both cases, so the
     * press is always consumed.
     */
    override fun onBackPressed(): Boolean {
        if (requireView().findViewById<LoadingView>(R.id.loading_view).visibility == View.VISIBLE) {
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
            requireView().findViewById<LoadingView>(R.id.loading_view).setInfo("")
            requireView().findViewById<LoadingView>(R.id.loading_view).setProgress(0f)
        } else {
            (activity as ShotActivity).backFromPublish()
        }
        return true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The presenter's hasStop is the inverse of the visibility hint; the view callbacks also
        // check userVisibleHint.
        presenter?.hasStop = !isVisibleToUser
    }

    /**
     * Decodes the logo drawable and passes it with its placement rect to the shared editor.
     */
    private fun watermark() {
        val bmp = BitmapFactory.decodeResource(resources, R.drawable.watermark_logo)
        val rect = TXVideoEditConstants.TXRect()
        rect.x = 0.1f
        rect.y = 0.1f
        rect.width = 0.12f
        EditorWrapper.getInstance().setWaterMark(bmp, rect)
    }

    @Subscribe
    fun onAnnounceChosen(event: AnnounceChosenEvent) {
        // TextUtils.isEmpty is true for null and "", so such an event only shows a toast and keeps
        // the current announce.
        if (TextUtils.isEmpty(event.announceIdCode)) {
            ToastHelper.toast("选择通告失败")
            return
        } else {
            bindAnnounce(event)
        }
    }

    /**
     * Joins the names with "-" only when both are present. For crew "A" and announce "B" the label
     * is "A-B". With only "B" it is "B", and with neither it is empty.
     */
    private fun bindAnnounce(event: AnnounceChosenEvent) {
        presenter?.setAnnounceIdCode(event.announceIdCode!!)
        val sb = StringBuilder()
        if (event.crewName != null) {
            sb.append(event.crewName)
        }
        if (event.announceName != null) {
            if (sb.isNotEmpty()) {
                sb.append("-")
            }
            sb.append(event.announceName)
        }
        requireView().findViewById<TextView>(R.id.tv_announce).text = sb.toString()
    }

    override fun onSuccess() {
        // If the fragment is not visible, the result is dropped and the overlay stays as it was.
        if (!userVisibleHint) return
        requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
        ToastHelper.toast("发布成功！")
        // Finishes the host after a successful publish, unless it is detached or already
        // finishing.
        if (activity != null && !activity!!.isFinishing) {
            activity!!.finish()
        }
    }

    override fun onFail() {
        if (!userVisibleHint) return
        requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
        ToastHelper.toast("发布失败!")
    }

    /**
     * Each update sets the publish message again, which replaces the generate text once the
     * publish phase begins.
     */
    override fun showPublishProgress(progress: Float) {
        if (!userVisibleHint) return
        requireView().findViewById<LoadingView>(R.id.loading_view)?.setInfo(infoPublish)
        requireView().findViewById<LoadingView>(R.id.loading_view)?.setProgress(progress)

    }

    override fun showGenerateProgress(progress: Float) {
        if (!userVisibleHint) return
        requireView().findViewById<LoadingView>(R.id.loading_view).setInfo(infoGenerate)
        requireView().findViewById<LoadingView>(R.id.loading_view).setProgress(progress)
    }

    /**
     * Unlike the other callbacks, this one has no visibility check. It closes the overlay and
     * shows the saved path, and the OK button only dismisses the dialog.
     */
    override fun onExportSuccess(path: String) {
        requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
        AlertDialog.Builder(context)
                .setTitle("导出完成")
                .setMessage("视频保存路径为$path")
                .setPositiveButton("确定", DialogInterface.OnClickListener { _, _ -> })
                .show()
    }

    /**
     * Called once from onViewCreated, since every lookup here needs the inflated view.
     */
    fun initClick() {
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            // The on-screen back button follows the same overlay-then-leave rule as the system
            // back.
            onBackPressed()
        }

        requireView().findViewById<RelativeLayout>(R.id.layout_announce).setOnClickListener {
        }

        requireView().findViewById<ImageView>(R.id.iv_location_choose).setOnClickListener {
            // The current label is passed as the initial pick. values[1] is the shown name and
            // values[0] the code given to the presenter.
            PickerViewHelper.area(fragmentManager, "area", requireView().findViewById<TextView>(R.id.tv_location).text.toString(), object : WheelPicker.OnPickerListener {
                // Records the analytics event only after a pick, so cancelling the picker logs
                // nothing.
                override fun onPickResult(color: String, values: Array<String>) {
                    requireView().findViewById<TextView>(R.id.tv_location).text = values[1]
                    presenter?.setLocation(values[0])
                    clickAnalytics("chooseLocation")
                }
            })
        }

        requireView().findViewById<LinearLayout>(R.id.btn_draft).setOnClickListener {
            // Saving a draft does not show the overlay.
            presenter?.saveDraft()
            clickAnalytics("draft")
        }

        requireView().findViewById<LinearLayout>(R.id.layout_export).setOnClickListener {
            // The overlay is shown before export and is closed by onExportSuccess.
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
            presenter?.export()
            clickAnalytics("save")
        }

        requireView().findViewById<RelativeLayout>(R.id.btn_publish).setOnClickListener {
            // The title and the optional music id are set on the presenter before publish() runs,
            // so that call has them.
            requireView().findViewById<LoadingView>(R.id.loading_view)!!.visibility = View.VISIBLE
            val desc: EditText? = requireView().findViewById(R.id.et_desc)
            presenter?.setTitle(desc!!.text.toString())
            // the tune chosen for the video goes with it
            EditorWrapper.getInstance().music?.musicIdCode?.let { presenter?.setMusicIdCode(it) }
            presenter?.publish()
            clickAnalytics("publish")
        }

        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            // Closing asks for confirmation first; cancel just dismisses the dialog and leaves the
            // screen open.
            AlertDialog.Builder(context)
                    .setTitle("退出拍摄")
                    .setMessage("是否退出拍摄？")
                    .setPositiveButton("确定") { _, _ ->
                        activity!!.finish()
                    }
                    .setNegativeButton("取消", null)
                    .show()
        }
    }

    /**
     * Click events carry the page and button name only, with no extra parameters.
     */
    fun clickAnalytics(button: String) {
        AnalyticsUtil.onEvent(page, button, null)
    }

    /**
     * Sends a one-entry map that holds the chosen auth type with the authChange event.
     */
    private fun clickAuthChange(authType: String) {
        val params = ArrayMap<String, String>(1)
        params.put("authType", authType)
        AnalyticsUtil.onEvent(page, "authChange", params)
    }
}
