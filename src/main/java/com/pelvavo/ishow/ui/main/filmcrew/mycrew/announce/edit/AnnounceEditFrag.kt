/*
 * Builds a full-screen form that creates a new announce (作业) or edits an existing one, and hands
 * loading and saving to the presenter through the AnnounceEditContract view methods. An empty
 * announceIdCode means create mode; otherwise the presenter loads the record and returns it
 * through bind, which replaces the working bean. Choosing a sample video goes through
 * FileChooseFragment and comes back as an EventBus FileChosenEvent, so the fragment is registered
 * only while its view exists. The presenter uploads the file and reports the new id through
 * onUploadSampleSuccess; check requires that id before updateData copies the form fields into the
 * bean and passes it to the presenter.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce.edit

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceBean
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChosenEvent
import com.pelvavo.ishow.ui.widget.PickerViewHelper
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.TimeUtil
import com.pelvavo.ishow.util.ToastHelper
import com.devilist.recyclerwheelpicker.dialog.WheelPicker
import kotlinx.android.synthetic.main.frag_announce_edit.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.IOException

/**
 * 添加/修改作业
 */
class AnnounceEditFrag(
    var announceIdCode: String = "",
    var filmCrewIdCode: String = ""
) : FullScreenDialogFragment(), AnnounceEditContract.AnnounceEditView {

    override lateinit var presenter: AnnounceEditContract.AnnounceEditPresenter
    private val TAG = "AnnounceEditFrag"
    private var bean = AnnounceBean()
    /**
     * Tag sent to the file chooser and compared with each FileChosenEvent.from, so this form
     * ignores events whose from differs.
     */
    private var from = FileChooseFragment.FROM_ANNOUNCE_SAMPLE

    companion object {
        /**
         * The presenter is built with the fragment before the transaction is committed.
         */
        fun show(act: FragmentActivity, announceIdCode:String, filmCrewIdCode: String) {
            val frag = AnnounceEditFrag(announceIdCode, filmCrewIdCode)
            AnnounceEditContract.AnnounceEditPresenter(frag)
            act.supportFragmentManager.beginTransaction().add(frag, "crew_announce_edit").commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All constructor parameters have defaults, so a fragment recreated by the system starts
        // with empty ids and gets them back here from the keys written in onSaveInstanceState.
        savedInstanceState?.let {
            announceIdCode = it.getString("announce_id_code", "")
            filmCrewIdCode = it.getString("film_crew_id_code", "")
        }
        // Builds a presenter only when the lateinit field is still unset, as after such a
        // recreation that skipped show.
        if (!::presenter.isInitialized) AnnounceEditContract.AnnounceEditPresenter(this)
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
        // Registration is paired with the unregister in onDestroyView, so onVideoChosenEvent,
        // which touches iv_sample, runs only while the view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_announce_edit, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // An answer that comes after the form is closed finds no view to bind.
        presenter.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        iv_back.setOnClickListener { dismiss() }
        // An empty id keeps the default empty bean for a new announce; otherwise the loaded record
        // arrives later through bind.
        if (TextUtils.isEmpty(announceIdCode)){
            tv_title.text = "作业新增"
        }else{
            presenter?.loadData(announceIdCode)
        }
        et_start_time.setOnClickListener {
            // The picker opens on the date already in the field; a null result leaves the text as
            // it was.
            var timeArray = TimeUtil.dateToArray(et_start_time.text.toString())
            PickerViewHelper.date(
                fragmentManager,
                "announce_start",
                timeArray,
                object : WheelPicker.OnPickerListener{
                    override fun onPickResult(timeStr: String?, timeArray: Array<String?>?) {
                        if (timeArray !=null){
                            et_start_time.text = TimeUtil.arrayToDateString(timeArray)
                        }
                    }
                }
            )
        }
        et_end_time.setOnClickListener {
            var timeArray = TimeUtil.dateToArray(et_end_time.text.toString())
            PickerViewHelper.date(
                fragmentManager,
                "announce_start",
                timeArray,
                object : WheelPicker.OnPickerListener{
                    override fun onPickResult(timeStr: String?, timeArray: Array<String?>?) {
                        if (timeArray !=null){
                            et_end_time.text = TimeUtil.arrayToDateString(timeArray)
                        }
                    }
                }
            )
        }
        tv_submit.setOnClickListener {
            if (check()){
                updateData()
            }
        }
        // The chosen file comes back asynchronously as a FileChosenEvent, not as a return value.
        iv_sample.setOnClickListener { chooseVideo() }
    }

    private fun chooseVideo() {
        FileChooseFragment.show(activity!!,from,0)
    }

    @Subscribe
    @Throws(IOException::class)
    fun onVideoChosenEvent(event:FileChosenEvent) {
        if (from == event.from){
            val file = event.localFileInfo
            // A matching event without file info resets the preview to the upload placeholder
            // through onVideoError.
            if (file ==null) {
                onVideoError("获取视频失败")
                return
            }
            LLog.d(TAG, file.toString())
            ImageHelper.bindImage(iv_sample, file.filePath)
            // Only the preview is set here; bean.sampleVideoIdCode changes when the presenter
            // calls onUploadSampleSuccess.
            presenter?.onFileChosen(file)
        }
    }

    /**
     * 检查数据
     */
    private fun check():Boolean{
        // Fields are checked in screen order and the first empty one gets focus and a toast.
        if (TextUtils.isEmpty(et_announce_name.text.toString())){
            et_announce_name.requestFocus()
            toast("作业名称不能为空")
            return false
        }
        if (TextUtils.isEmpty(et_start_time.text)){
            et_start_time.requestFocus()
            toast("开始时间不能为空")
            return false
        }
        if (TextUtils.isEmpty(et_end_time.text)){
            et_end_time.requestFocus()
            toast("结束时间不能为空")
            return false
        }
        // The sample check reads the uploaded id, not the preview, so a file picked but not yet
        // uploaded still fails here.
        if (TextUtils.isEmpty(bean?.sampleVideoIdCode)){
            iv_sample.requestFocus()
            toast("请选择样片")
            return false
        }
        if (TextUtils.isEmpty(et_announce_desc.text.toString())){
            et_announce_desc.requestFocus()
            toast("请输入作业简述")
            return false
        }
        return true
    }

    private fun toast(str:String){
        ToastHelper.toast(str)
    }

    /**
     * 更新数据
     */
    private fun updateData(){
        // An id already on the bean, as after bind, is kept; only when it is null is the
        // constructor value used.
        bean.filmCrewIdCode = bean.filmCrewIdCode ?: filmCrewIdCode
        bean.title = et_announce_name.text.toString()
        // A checked rb_gender_any falls through to GENDER_UNKNOWN, as does no selection.
        bean.sex = if (rb_male.isChecked)Constants.GENDER_MALE else if(rb_female.isChecked)Constants.GENDER_FEMALE else Constants.GENDER_UNKNOWN
        bean.description = et_announce_desc.text.toString()
        bean.characterDescription = et_announce_role.text.toString()
        bean.dialogue = et_announce_dialogue.text.toString()
        bean.startTime = et_start_time.text.toString()
        bean.endTime = et_end_time.text.toString()
        // Edits the same bean object that bind stored, so fields the form does not show are sent
        // back unchanged.
        presenter?.updateData(bean)
    }

    override fun onVideoError(msg: String) {
        toast(msg)
        // Restores the placeholder so a failed pick does not leave a stale preview.
        iv_sample.setImageResource(R.drawable.announce_upload_icon)
    }

    override fun quit() {
        dismiss()
    }

    override fun onSuccess() {
    }

    override fun onError() {
    }

    override fun showLoading(show: Boolean, msg: String?) {
        if(show) {
            loading_view.visibility = View.VISIBLE
        }else{
            loading_view.visibility = View.GONE
        }
        // A null message shows or hides the view but keeps its previous info text.
        if (msg != null) {
            loading_view.setInfo(msg)
        }
    }

    override fun onLoadingProgress(progress: Float) {
        loading_view.setProgress(progress)
    }

    override fun bind(bean: AnnounceBean) {
        // The loaded bean becomes the working copy that check and updateData read.
        this.bean = bean
        et_announce_name.setText(bean.title)
        // Any sex value other than "0", "1" or "2" leaves the radio group as it was.
        when(bean.sex){
            "0"->rg_gender.check(rb_gender_any.id)
            "1"->rg_gender.check(rb_male.id)
            "2"->rg_gender.check(rb_female.id)
        }
        et_start_time.text = bean.startTime
        et_end_time.text = bean.endTime
        val sampleVideoFrontCover = bean.sampleVideoFrontCover
        // A null cover keeps the upload placeholder.
        if (sampleVideoFrontCover!=null) {
            ImageHelper.bindImage(iv_sample ,sampleVideoFrontCover)
        }
        et_announce_desc.setText(bean.description)
        et_announce_role.setText(bean.characterDescription)
        et_announce_dialogue.setText(bean.dialogue)
    }

    override fun onUploadSampleSuccess(videoIdCode: String?) {
        // A null id keeps any earlier id, so check still depends on the last successful upload.
        if (videoIdCode !=null) {
            bean.sampleVideoIdCode = videoIdCode
        }
    }
}
