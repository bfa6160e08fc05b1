/*
 * Shows a full-screen form for creating a new crew announce or editing an existing one, and hands
 * all loading, uploading and saving to a presenter that reports back through the view callbacks.
 * The companion's show builds the fragment and its presenter, and the fragment gets the presenter
 * only through setPresenter. When an announce id is present, the presenter loads it and calls
 * bind, which replaces the working bean and fills the form. A sample video is picked in another
 * fragment and comes back as an EventBus event, and a successful upload stores its id in the bean.
 * On submit, check validates the form, then updateData copies the fields into the bean and passes
 * it to the presenter.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce.edit

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceBean
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChosenEvent
import com.pelvavo.ishow.ui.widget.LoadingView
import com.pelvavo.ishow.ui.widget.PickerViewHelper
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.TimeUtil
import com.pelvavo.ishow.util.ToastHelper
import com.devilist.recyclerwheelpicker.dialog.WheelPicker
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Both ids default to empty so that Kotlin also generates a no-arg constructor, which Android uses
 * to recreate the fragment; after recreation the ids come back from the saved state in onCreate.
 */
class AnnounceEditFrag(
    var announceIdCode: String = "",
    var filmCrewIdCode: String = ""
) :
    FullScreenDialogFragment(),
    AnnounceEditContract.AnnounceEditView {
    companion object {
        fun show(act: FragmentActivity, announceIdCode: String, filmCrewIdCode: String) {
            // The presenter object built here is not kept, so this fragment can only call it after
            // setPresenter has stored it.
            AnnounceEditFrag(announceIdCode, filmCrewIdCode).apply {
                AnnounceEditContract.AnnounceEditPresenter(this)
            }.also {
                // The transaction is committed asynchronously, so the fragment is not attached
                // when show returns.
                act.supportFragmentManager.beginTransaction()
                    .add(it, "crew_announce_edit")
                    .commit()
            }
        }
    }

    private val TAG = "AnnounceEditFrag"
    /**
     * Stays null until setPresenter runs, and every call goes through ?. so nothing happens
     * without a presenter.
     */
    private var presenter: AnnounceEditContract.AnnounceEditPresenter? = null

    /**
     * Working copy of the announce: bind replaces it, onUploadSampleSuccess sets its sample video
     * id, and updateData fills in the rest before saving.
     */
    private var bean = AnnounceBean()

    /**
     * Passed to FileChooseFragment and compared with each FileChosenEvent, so file choices made
     * for other screens are ignored.
     */
    private var from = "from_announce_sample"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the ids after the fragment is recreated, when the constructor defaults have
        // left them empty.
        savedInstanceState?.let {
            announceIdCode = it.getString("announce_id_code", "")
            filmCrewIdCode = it.getString("film_crew_id_code", "")
        }
        // A recreated fragment has no presenter yet, so a new one is built here and is expected to
        // register through setPresenter.
        if (presenter == null) AnnounceEditContract.AnnounceEditPresenter(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("announce_id_code", announceIdCode)
        outState.putString("film_crew_id_code", filmCrewIdCode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration is tied to the view's lifetime and ends in onDestroyView, so the event
        // handler, which calls requireView, only runs while a view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_announce_edit, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
        // An empty id means a new announce, so only the title changes; otherwise the existing
        // announce is loaded and later shown by bind.
        if (TextUtils.isEmpty(announceIdCode)) {
            view.findViewById<TextView>(R.id.tv_title).text = "作业新增"
        } else {
            presenter?.loadData(announceIdCode)
        }

        view.findViewById<TextView>(R.id.et_start_time).setOnClickListener {
            val date = requireView().findViewById<TextView>(R.id.et_start_time).text.toString()
            // Converts the current field text into the array the wheel picker uses to preset its
            // position.
            val dateArray = TimeUtil.dateToArray(date)
            PickerViewHelper.date(fragmentManager, "announce_start", dateArray, object : WheelPicker.OnPickerListener{
                override fun onPickResult(text: String?, data: Array<out String>?) {
                    data?.let {
                        requireView().findViewById<TextView>(R.id.et_start_time).text = TimeUtil.arrayToDateString(it)
                    }
                }
            })
        }

        view.findViewById<TextView>(R.id.et_end_time).setOnClickListener {
            val date = requireView().findViewById<TextView>(R.id.et_end_time).text.toString()
            val dateArray = TimeUtil.dateToArray(date)
            PickerViewHelper.date(fragmentManager, "announce_start", dateArray, object : WheelPicker.OnPickerListener{
                override fun onPickResult(text: String?, data: Array<out String>?) {
                    data?.let {
                        requireView().findViewById<TextView>(R.id.et_end_time).text = TimeUtil.arrayToDateString(it)
                    }
                }
            })
        }

        view.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // check stops at the first empty required field, focuses it and shows a toast, so
            // updateData runs only when all required fields are filled.
            if (check()) {
                updateData()
            }
        }

        view.findViewById<ImageView>(R.id.iv_sample).setOnClickListener {
            chooseVideo()
        }
    }

    private fun chooseVideo() {
        FileChooseFragment.show(activity, from, 0)
    }

    @Subscribe
    fun onVideoChosenEvent(event: FileChosenEvent) {
        // Events from other callers carry a different from value and are skipped.
        if (from == event.from) {
            event.localFileInfo?.let { localFileInfo ->
                LLog.d(TAG, "$localFileInfo")
                // The chosen file is previewed right away, before the presenter has uploaded it.
                ImageHelper.bindImage(requireView().findViewById(R.id.iv_sample), localFileInfo.filePath)
                // The upload result comes back through onUploadSampleSuccess or onVideoError.
                presenter?.onFileChosen(localFileInfo)
            } ?: onVideoError("获取视频失败")
        }
    }

    /**
     * The fields are checked in this order: name, start time, end time, sample video and
     * description; role and dialogue may stay empty.
     */
    private fun check(): Boolean {
        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_announce_name).text.toString())) {
            requireView().findViewById<EditText>(R.id.et_announce_name).requestFocus()
            toast("作业名称不能为空")
            return false
        }

        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.et_start_time).text)) {
            requireView().findViewById<TextView>(R.id.et_start_time).requestFocus()
            toast("开始时间不能为空")
            return false
        }

        if (TextUtils.isEmpty(requireView().findViewById<TextView>(R.id.et_end_time).text)) {
            requireView().findViewById<TextView>(R.id.et_end_time).requestFocus()
            toast("结束时间不能为空")
            return false
        }

        // The id is set only by bind or after a successful upload, so a chosen file that is still
        // uploading does not pass this check.
        if (TextUtils.isEmpty(bean.sampleVideoIdCode)) {
            requireView().findViewById<ImageView>(R.id.iv_sample).requestFocus()
            toast("请选择样片")
            return false
        }

        if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_announce_desc).text.toString())) {
            requireView().findViewById<EditText>(R.id.et_announce_desc).requestFocus()
            toast("请输入作业简述")
            return false
        }
        return true
    }

    private fun toast(msg: String) {
        ToastHelper.toast(msg)
    }

    /**
     * Writes into the existing bean instead of a new one, so values loaded by bind and the
     * uploaded sample id are kept and sent along.
     */
    private fun updateData() {
        bean.filmCrewIdCode = filmCrewIdCode
        bean.title = requireView().findViewById<EditText>(R.id.et_announce_name).text.toString()
        // "1" male, "2" female, "0" any
        val sex = if (requireView().findViewById<RadioButton>(R.id.rb_male).isChecked) {
            "1"
        } else if (requireView().findViewById<RadioButton>(R.id.rb_female).isChecked) {
            "2"
        } else {
            "0"
        }
        bean.sex = sex
        bean.description = requireView().findViewById<EditText>(R.id.et_announce_desc).text.toString()
        bean.characterDescription = requireView().findViewById<EditText>(R.id.et_announce_role).text.toString()
        bean.dialogue = requireView().findViewById<EditText>(R.id.et_announce_dialogue).text.toString()
        bean.startTime = requireView().findViewById<TextView>(R.id.et_start_time).text.toString()
        bean.endTime = requireView().findViewById<TextView>(R.id.et_end_time).text.toString()
        presenter?.updateData(bean)
    }

    /**
     * Shows the message and puts the upload icon back in place of the preview of the failed file.
     */
    override fun onVideoError(msg: String) {
        ToastHelper.toast(msg)
        requireView().findViewById<ImageView>(R.id.iv_sample).setImageResource(R.drawable.announce_upload_icon)
    }

    override fun onSuccess() {

    }

    override fun onError() {

    }

    /**
     * A null message leaves the loading view's earlier text unchanged.
     */
    override fun showLoading(show: Boolean, msg: String?) {
        if (show) {
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility  = View.VISIBLE
        } else {
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility  = View.GONE
        }
        msg?.let {
            requireView().findViewById<LoadingView>(R.id.loading_view).setInfo(it)
        }
    }

    override fun onLoadingProgress(progress: Float) {
        requireView().findViewById<LoadingView>(R.id.loading_view).setProgress(progress)
    }

    /**
     * Any sex value other than "0", "1" or "2" leaves the radio group as it is, and a null cover
     * keeps the current image.
     */
    override fun bind(bean: AnnounceBean) {
        this.bean = bean
        requireView().findViewById<EditText>(R.id.et_announce_name).setText(bean.title)
        when (bean.sex) {
            "0" -> {
                requireView().findViewById<RadioGroup>(R.id.rg_gender).check(requireView().findViewById<RadioButton>(R.id.rb_gender_any).id)
            }
            "1" -> {
                requireView().findViewById<RadioGroup>(R.id.rg_gender).check(requireView().findViewById<RadioButton>(R.id.rb_male).id)
            }
            "2" -> {
                requireView().findViewById<RadioGroup>(R.id.rg_gender).check(requireView().findViewById<RadioButton>(R.id.rb_female).id)

            }
        }
        requireView().findViewById<TextView>(R.id.et_start_time).text = bean.startTime
        requireView().findViewById<TextView>(R.id.et_end_time).text = bean.endTime
        bean.sampleVideoFrontCover?.let {
            ImageHelper.bindImage(requireView().findViewById(R.id.iv_sample), it)
        }
        requireView().findViewById<EditText>(R.id.et_announce_desc).setText(bean.description)
        requireView().findViewById<EditText>(R.id.et_announce_role).setText(bean.characterDescription)
        requireView().findViewById<EditText>(R.id.et_announce_dialogue).setText(bean.dialogue)
    }

    /**
     * A null id leaves the earlier sample id in place, so a loaded announce keeps its sample
     * video.
     */
    override fun onUploadSampleSuccess(videoIdCode: String?) {
        videoIdCode?.let {
            bean.sampleVideoIdCode = videoIdCode
        }
    }

    /**
     * This is the only place the presenter field is set, so the presenter has to call it for
     * loading and saving to work.
     */
    override fun setPresenter(presenter: AnnounceEditContract.AnnounceEditPresenter) {
        this.presenter = presenter
    }

    override fun quit() {
        dismiss()
    }
}
