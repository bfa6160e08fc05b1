/*
 * Runs the camera screen of the shooting flow. It previews and records clips through the shared
 * TXUGCRecord from RecordWrapper, then pauses, resumes, stops or deletes them. Finished or locally
 * picked video goes to EditorWrapper for preprocessing, and on success ShotActivity shows the
 * editor. The flags isRecording and isPaused are read by the record-button listener, the back
 * handler, pauseAll and deleteLastPart. setRecordingStyle and setRecordingPauseStyle redraw the
 * controls from those flags and from the parts' total duration against a 6000 ms minimum. Drafts
 * are restored the first time the user sees the page, and each finished part is saved and deleted
 * through RecordDraftMgr. EventBus brings in picked files and music.
 */
package com.pelvavo.ishow.ui.shot.record

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.repository.local.draft.DraftInfo
import com.pelvavo.ishow.repository.local.draft.RecordDraftMgr
import com.pelvavo.ishow.repository.network.response.MusicBean
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.shot.RecordUtil
import com.pelvavo.ishow.ui.shot.ShotActivity
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChosenEvent
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper
import com.pelvavo.ishow.ui.shot.front.FrontFragment
import com.pelvavo.ishow.ui.widget.LoadingView
import com.pelvavo.ishow.ui.widget.RecordButton
import com.pelvavo.ishow.ui.widget.RecordProgressView
import com.pelvavo.ishow.ui.widget.beautify.BeautyPannel
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ToastHelper
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.ugc.TXRecordCommon
import com.tencent.ugc.TXUGCRecord
import com.tencent.ugc.TXVideoEditConstants
import com.tencent.ugc.TXVideoEditer
import com.tencent.ugc.TXVideoInfoReader

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RecordFragment : BackPressedFragment(), RecordContract.RecordView {

    /**
     * True from the first successful startRecord, or from a restored draft longer than 6000 ms,
     * until deleteLastPart removes the last part. It stays true while paused, so it marks a
     * session that has parts, not frames being written right now.
     */
    var isRecording = false
    var isPaused = false
    /**
     * Guards against overlapping snapshots. onTakePhotoStart sets it, and only the end of the
     * snapshot animation clears it.
     */
    var isTakingPhoto = false


    private var lastDraftInfo: DraftInfo? = null
    /**
     * True while the beauty panel replaces the record controls. Tapping the preview clears it.
     */
    private var isInBeautify: Boolean = false
    private var isTorchOpen = false
    /**
     * Starts as true so the first preview in startPreview uses the front camera. The torch is only
     * toggled when this is false.
     */
    private var isFront = true

    /**
     * Index into the beauty panel's beautyFilterArr and its per-filter progress, used by
     * doTextAnimator and the filter listener.
     */
    private var currentFilterIndex = 0

    private var recordDraftMgr: RecordDraftMgr? = null
    var audioManager: AudioManager? = null
    /**
     * Makes draft restoring in setUserVisibleHint happen only once per fragment instance.
     */
    var firstVisible = true
    override lateinit var presenter: RecordContract.RecordPresenter
    var ugcRecord: TXUGCRecord? = null
    /**
     * Keeps startPreview to a single start. pauseAll and onHiddenChanged(true) clear it so the
     * next call starts the camera again.
     */
    private var hasStartPreview: Boolean = false
    var shotMediaPlayer: MediaPlayer? = null
    /**
     * Mirrors the last onHiddenChanged value, so that onResume does not start the camera for a
     * hidden fragment.
     */
    private var hidden: Boolean = false
    private val beautyParams = BeautyPannel.BeautyParams()
    private val touchFocus = true
    /**
     * Optional. When set, its scrolling is disabled while a clip runs and enabled again on pause,
     * stop or a failed start.
     */
    var frontFrag: FrontFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered here and unregistered in onDestroyView, so each created view is subscribed
        // exactly once.
        EventBus.getDefault().register(this)

        return inflater.inflate(R.layout.frag_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sizes the baseline view to the status bar height, so the layout below it begins under
        // the status bar.
        val statusHeight = DisplayUtils.getStatusBarHeightPx(context!!)
        val params = requireView().findViewById<View>(R.id.baseline).layoutParams as ConstraintLayout.LayoutParams
        params.height = statusHeight
        requireView().findViewById<View>(R.id.baseline).layoutParams = params

        requireView().findViewById<BeautyPannel>(R.id.layout_beauty_panel).setBeautyParamsChangeListener(beautyParamsChangeListener)
        requireView().findViewById<TXCloudVideoView>(R.id.record_video_view).setOnClickListener {
            if (isInBeautify) {
                isInBeautify = false
                setBeautifyStyle()
            }
        }
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        // These 60000 and 6000 ms limits match customConfig in startPreview, and the 6000
        // threshold is reused throughout; change them together.
        requireView().findViewById<RecordProgressView>(R.id.progress_record).setMaxDuration(60000)
        requireView().findViewById<RecordProgressView>(R.id.progress_record).setMinDuration(6000)

        requireView().findViewById<TextView>(R.id.tv_select_bgm).setOnClickListener(SelectBgmClickListener)

        requireView().findViewById<LinearLayout>(R.id.btn_switch).setOnClickListener {
            switchCamera()
            clickAnalytics("switchCam")
        }
        requireView().findViewById<LinearLayout>(R.id.btn_beautify).setOnClickListener {
            isInBeautify = true
            setBeautifyStyle()
            clickAnalytics("beautyFilter")
        }

        requireView().findViewById<LinearLayout>(R.id.btn_torch).setOnClickListener {
            toggleTorch()
            clickAnalytics("flashLight")
        }

        requireView().findViewById<RecordButton>(R.id.btn_record).setOnRecordButtonListener(recordButtonListener)


        requireView().findViewById<ImageView>(R.id.btn_record_cancel).setOnClickListener {// 删除
            showDeleteLastPartDialog()
        }
        requireView().findViewById<ImageView>(R.id.btn_record_ok).setOnClickListener {// OK
            stopRecord()
            clickAnalytics("confirm")
        }

        requireView().findViewById<RadioGroup>(R.id.rg_record_speed).setOnCheckedChangeListener(recordSpeedChangeListener)

        // ugcRecord is set only here, and every !! use of it below depends on this having run
        // first.
        init()
    }

    private fun init() {
        // The recorder is shared through RecordWrapper. This fragment stops its preview and clips
        // but never releases it.
        ugcRecord = RecordWrapper.getInstance().getRecord()
    }

    private fun initRecordDraft() {
        recordDraftMgr = RecordDraftMgr.getInstance()
        // A draft handed over by FrontFragment under "draftInfo" is restored into the recorder.
        lastDraftInfo = arguments?.getSerializable("draftInfo") as DraftInfo?
        lastDraftInfo?.let { resumeLastDraft(it) }
    }


    /**
     * Draft restoring calls requireView through resumeLastDraft, so the first visible hint must
     * come after the view exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && firstVisible) {
            firstVisible = false
            initRecordDraft()
        }
        if (isVisibleToUser) {
            // Safe to repeat: hasStartPreview turns the second of this and onResume into a no-op.
            startPreview()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!hidden)
            startPreview()
    }

    override fun onPause() {
        super.onPause()
        // Stops the preview and pauses a running clip, so leaving the screen never keeps
        // recording.
        pauseAll()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Releases the shutter-sound player that onTakePhotoStart creates on first use.
        shotMediaPlayer?.release()
        shotMediaPlayer = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        this.hidden = hidden
        if (hidden) {
            // Cleared so that showing the fragment again makes startPreview reach the camera.
            hasStartPreview = false
            ugcRecord!!.stopCameraPreview()
        } else {
            startPreview()
        }
    }


    override fun onBackPressed(): Boolean {
        // Pauses before asking, so nothing keeps recording while the dialog is open.
        if (!isPaused) {
            pauseRecord()
        }

        // With parts on disk the user must confirm. Choosing cancel only dismisses and leaves the
        // session paused.
        if (ugcRecord!!.partsManager.partsPathList.isNotEmpty()) {
            AlertDialog.Builder(context)
                .setTitle(getString(R.string.cancel_record))
                .setCancelable(false)
                .setMessage(R.string.confirm_cancel_record_content)
                .setPositiveButton("放弃拍摄内容",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, i: Int) {
                            di.dismiss()
                            // Parts and the draft are deleted before the activity finishes, so no
                            // leftover draft offers this session again.
                            ugcRecord?.partsManager?.deleteAllParts()
                            recordDraftMgr?.deleteLastRecordDraft()
                            activity!!.finish()
                        }
                    })
                .setNegativeButton("取消", BackPressedCancelListener)
                .create()
                .show()
        } else {
            activity!!.finish()
        }
        // Back is always consumed here; both branches handle it themselves.
        return true
    }

    private fun toggleTorch() {
        // The front camera branch does nothing; switchCamera hides the torch button while the
        // front camera is active.
        if (isFront) {

        } else {
            // The state flips first, then the recorder and the icon follow the new value.
            isTorchOpen = !isTorchOpen
            ugcRecord!!.toggleTorch(isTorchOpen)
            if (isTorchOpen) {
                requireView().findViewById<ImageView>(R.id.img_torch).setImageResource(R.drawable.shot_flash_open)
            } else {
                requireView().findViewById<ImageView>(R.id.img_torch).setImageResource(R.drawable.shot_flash_close)
            }
        }
    }

    private fun switchCamera() {
        isFront = !isFront
        ugcRecord!!.switchCamera(isFront)
        if (isFront) {
            // INVISIBLE rather than GONE keeps the row's layout from shifting when the button
            // hides.
            requireView().findViewById<LinearLayout>(R.id.btn_torch).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.btn_torch).visibility = View.VISIBLE
        }
    }

    private fun setBeautifyStyle() {
        if (isInBeautify) {
            requireView().findViewById<BeautyPannel>(R.id.layout_beauty_panel).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.layout_record).visibility = View.GONE
        } else {
            requireView().findViewById<BeautyPannel>(R.id.layout_beauty_panel).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.layout_record).visibility = View.VISIBLE
        }
    }

    /**
     * The checked child's position is passed straight to setRecordSpeed and to analytics, so the
     * order of the radio buttons sets the speed. For example, the third child gives i = 2: a
     * middle background, setRecordSpeed(2) and speed "2". Positions 0 and 4 get the end-cap
     * backgrounds.
     */
    private val recordSpeedChangeListener = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            val childCount = group!!.childCount
            for (i in 0 until childCount) {
                val radioButton = group.getChildAt(i)
                if (radioButton.id == checkedId) {
                    when (i) {
                        0 ->
                            radioButton.setBackgroundResource(R.drawable.new_bg_record_spd_left)
                        4 ->
                            radioButton.setBackgroundResource(R.drawable.new_bg_record_spd_right)
                        else ->
                            radioButton.setBackgroundResource(R.drawable.new_bg_record_spd_mid)
                    }
                    ugcRecord!!.setRecordSpeed(i)
                    clickSpeed(i.toString())
                } else {
                    // Every unchecked button loses its background, so only the checked one is
                    // highlighted.
                    radioButton.background = null
                }
            }
        }
    }

    private val beautyParamsChangeListener = object : BeautyPannel.IOnBeautyParamsChangeListener {
        override fun onBeautyParamsChange(params: BeautyPannel.BeautyParams?, key: Int) {
            // 5: filter changed
            if (key == 5) {
                // For this key params is forced non-null. Only the filter bitmap and index are
                // copied into the local beautyParams.
                beautyParams.mFilterBmp = params!!.mFilterBmp
                currentFilterIndex = params.filterIndex
                if (ugcRecord != null) {
                    // The panel's stored progress for the filter is scaled down by ten. A progress
                    // of 5 sets a ratio of 0.5 before the bitmap is applied.
                    ugcRecord!!.setSpecialRatio(requireView().findViewById<BeautyPannel>(R.id.layout_beauty_panel).getFilterProgress(currentFilterIndex) / 10f)
                    ugcRecord!!.setFilter(params.mFilterBmp)
                }
                doTextAnimator()
            }
        }
    }

    private fun doTextAnimator() {
        // Shows the chosen filter's name, fades it in over 400 ms, and hides it again when the
        // fade ends.
        requireView().findViewById<TextView>(R.id.tv_filter).text = getString((requireView().findViewById<BeautyPannel>(R.id.layout_beauty_panel).beautyFilterArr[currentFilterIndex] as BeautyPannel.FilterItem).resStrName)
        val anim = AlphaAnimation(0f, 1f)
        anim.duration = 400
        anim.interpolator = LinearInterpolator()
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                requireView().findViewById<TextView>(R.id.tv_filter).visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                requireView().findViewById<TextView>(R.id.tv_filter).visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        requireView().findViewById<TextView>(R.id.tv_filter).startAnimation(anim)
    }

    /*选择本地的视频文件*/
    @Subscribe
    fun onVideoChosen(videoEvent: FileChosenEvent) {
        // Only files picked from this page with type 0 are handled; any other FileChosenEvent is
        // ignored here.
        if (FileChooseFragment.FROM_RECORD == videoEvent.from && videoEvent.type == 0) {
            setProcessStyle(true)
            // The file path is forced non-null and handed to the same preprocessing path used for
            // recorded video.
            startPreprocess(videoEvent.localFileInfo!!.filePath)
        }
    }

    /**
     * The tune chosen on the music page is kept sticky, as ShotActivity keeps one from the page's
     * goToRecord, so EditFragment takes it when it subscribes. Posting it sticky brings it here
     * again, and the check stops there.
     */
    @Subscribe
    fun onMusicChosen(bean: MusicBean) {
        if (EventBus.getDefault().getStickyEvent(MusicBean::class.java) !== bean) {
            EventBus.getDefault().postSticky(bean)
        }
    }

    /**
     * The AudioManager is fetched lazily and reused by onTakePhotoStart. Failures are only
     * printed.
     */
    private fun requestAudioFocus() {
        if (audioManager == null) {
            audioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        try {
            // Focus is requested on every start or resume and given up in pauseRecord and
            // stopRecord.
            audioManager!!.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun abandonAudioFocus() {
        try {
            if (audioManager != null)
                audioManager!!.abandonAudioFocus(audioFocusChangeListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any focus change other than a full gain pauses the clip, so a transient loss pauses it too.
     * Errors from pauseRecord are only printed.
     */
    private val audioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                try {
                    pauseRecord()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Stores the path on the shared EditorWrapper, then starts preprocessing. Progress and the
     * result come back to videoProcessListener.
     */
    private fun startPreprocess(videoPath: String?) {
        setProcessStyle(true)
        EditorWrapper.getInstance().videoPath = videoPath
        EditorWrapper.getInstance().preProcess(videoProcessListener)
    }

    private fun setProcessStyle(process: Boolean) {
        if (process) {
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
        } else {
            // Progress is reset before hiding, so the next preprocessing starts from zero.
            requireView().findViewById<LoadingView>(R.id.loading_view).setProgress(0)
            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
        }
    }

    private fun removeLastDraftInfo() {
        recordDraftMgr!!.deleteLastRecordDraft()
    }

    /**
     * Inserts each saved part at its index and adds up the durations read back from the files.
     * Each cumulative total ends a clip segment on the progress bar. For parts of 3000 and 4000
     * ms, the bar goes to 3000, marks a segment, then 7000 and marks again. A part whose info
     * cannot be read adds 0.
     */
    private fun resumeLastDraft(lastDraftInfo: DraftInfo) {
        var duration = 0L
        val partList = lastDraftInfo.partList
        partList?.let {
            if (partList.size > 0) {
                for (i in 0 until partList.size) {
                    val info = partList[i]
                    ugcRecord!!.partsManager.insertPart(info.path, i)
                    val videoInfo = TXVideoInfoReader.getInstance().getVideoFileInfo(info.path)
                    if (videoInfo != null) {
                        duration += videoInfo.duration
                    }
                    requireView().findViewById<RecordProgressView>(R.id.progress_record).setProgress(duration.toInt())
                    requireView().findViewById<RecordProgressView>(R.id.progress_record).clipComplete()
                }
                // Only a restored total above 6000 ms enters the paused recording state with OK
                // and cancel shown. A shorter draft still has its parts inserted but the page
                // stays idle.
                if (duration > 6000) {
                    isRecording = true
                    setRecordingStyle(isRecording)
                    isPaused = true
                    setRecordingPauseStyle(isPaused)
                }
            }
        }
    }

    /**
     * The preview flag is cleared first so that a later startPreview restarts the camera. A clip
     * is paused only if one is actually running.
     */
    private fun pauseAll() {
        hasStartPreview = false
        requireView().findViewById<RecordButton>(R.id.btn_record).pauseRecord()
        ugcRecord!!.stopCameraPreview()
        if (isRecording and !isPaused) {
            pauseRecord()
        }
    }

    private fun startPreview() {
        if (hasStartPreview)
            return
        hasStartPreview = true
        ugcRecord!!.setVideoRecordListener(recordListener)

        // The duration limits and touch focus are applied on every preview start, and isFront
        // chooses the camera.
        val customConfig = TXRecordCommon.TXUGCCustomConfig()
        customConfig.minDuration = 6000
        customConfig.maxDuration = 60000
        customConfig.isFront = isFront
        customConfig.touchFocus = touchFocus

        ugcRecord!!.setHomeOrientation(1)
        ugcRecord!!.setRenderRotation(0)
        ugcRecord!!.startCameraCustomPreview(customConfig, requireView().findViewById(R.id.record_video_view))
    }


    /*开始录制*/
    fun startRecord() {
        // The cover path is the video path with ".mp4" replaced by ".jpg", for example "a.mp4"
        // becomes "a.jpg".
        val customVideoOutputPath = RecordUtil.getCustomVideoOutputPath()
        val customCoverOutputPath = customVideoOutputPath.replace(".mp4", ".jpg")
        var result = ugcRecord!!.startRecord(customVideoOutputPath, customCoverOutputPath)
        // On a non-zero result the code is appended to the toast. The listener is detached while
        // stopRecord runs, so that stop is not handled by recordListener, and is then reattached.
        if (result != 0) {
            ToastHelper.toast(resources.getString(R.string.tc_video_record_activity_start_record_record_failed_tip) + result)
            ugcRecord!!.setVideoRecordListener(null)
            ugcRecord!!.stopRecord()
            ugcRecord!!.setVideoRecordListener(recordListener)
            frontFrag?.enableScroll(true)
            return
        }

        // The flags are set only after the start succeeds, and then the controls are redrawn from
        // them.
        isRecording = true
        isPaused = false
        requestAudioFocus()
        setRecordingStyle(isRecording)
        setRecordingPauseStyle(isPaused)

        frontFrag?.enableScroll(false)
    }

    /*重新开始录制*/
    fun resumeRecord() {
        // Resumes the clip, then the background music, then takes audio focus back.
        isPaused = false
        ugcRecord!!.resumeRecord()
        ugcRecord!!.resumeBGM()
        requestAudioFocus()
        setRecordingStyle(true)
        setRecordingPauseStyle(isPaused)

        frontFrag?.enableScroll(false)
    }

    /*暂停录制*/
    fun pauseRecord() {
        // Pauses the music before the clip, gives up focus, shows the side controls, and shows
        // OK/cancel only if the parts exceed 6000 ms.
        isPaused = true
        ugcRecord!!.pauseBGM()
        ugcRecord!!.pauseRecord()
        abandonAudioFocus()
        setRecordingStyle(false)
        setRecordingPauseStyle(isPaused)

        frontFrag?.enableScroll(true)
    }

    /**
     * Returns early only when there is neither a session nor any parts. The outcome of the stop is
     * handled in recordListener.onRecordComplete, which starts preprocessing on success.
     */
    private fun stopRecord() {
        if (!isRecording && ugcRecord!!.partsManager.partsPathList.size == 0) {
            return
        }
        ugcRecord!!.pauseBGM()
        ugcRecord!!.stopRecord()
        isPaused = true
        abandonAudioFocus()
        setRecordingStyle(false)
        setRecordingPauseStyle(isPaused)

        frontFrag?.enableScroll(true)
    }

    /**
     * Asks before deleting, because deleteLastPart removes the file, the progress segment and the
     * draft part.
     */
    private fun showDeleteLastPartDialog() {
        AlertDialog.Builder(context)
                .setTitle(R.string.cancel_record)
                .setCancelable(false)
                .setMessage("是否删除上一段录制内容")
                .setPositiveButton("删除上一段", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        deleteLastPart()
                    }
                })
                .setNegativeButton("取消", DeleteLastPartCancelListener)
                .create().show()
    }

    /**
     * Only dismisses, which leaves every part in place.
     */
    object DeleteLastPartCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    object BackPressedCancelListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    /**
     * A running clip or an empty part list makes deletion a no-op.
     */
    private fun deleteLastPart() {
        if (isRecording && !isPaused) {
            return
        }

        if (ugcRecord!!.partsManager.partsPathList.size == 0) {
            return
        }

        // The progress bar, the recorder's parts and the draft each drop their last entry
        // together, so their counts stay aligned.
        requireView().findViewById<RecordProgressView>(R.id.progress_record).deleteLast()
        ugcRecord!!.partsManager.deleteLastPart()
        recordDraftMgr?.deleteLastPart()

        // Falling below the minimum hides OK and cancel. For parts of 5000 and 3000 ms, deleting
        // the second leaves 5000, so both are hidden.
        if (ugcRecord!!.partsManager.duration.toFloat() < 6000) {
            setRecordingPauseStyle(false)
        }

        // With no parts left the session returns to idle, so the next press calls startRecord
        // rather than resumeRecord.
        if (ugcRecord!!.partsManager.partsPathList.size == 0) {
            isRecording = false
            isPaused = false
        }
    }

    /*录制结束*/
    private val recordListener = object : TXRecordCommon.ITXVideoRecordListener {
        // Each event code is handled only as shown. The two toasts use the camera and microphone
        // messages, and other codes are ignored.
        override fun onRecordEvent(event: Int, param: Bundle?) {
            when (event) {
                1 -> {
                    // Ends the progress segment and saves the newest part path as the draft's last
                    // part. This reads the final entry, so it needs at least one part.
                    requireView().findViewById<RecordProgressView>(R.id.progress_record).clipComplete()
                    if (ugcRecord != null && recordDraftMgr != null) {
                        val partsPathList = ugcRecord!!.partsManager.partsPathList
                        val path = partsPathList[partsPathList.size - 1]
                        recordDraftMgr!!.saveLastPart(path)
                    }
                    // Resets the record button and redraws OK/cancel from the total duration.
                    requireView().findViewById<RecordButton>(R.id.btn_record).pauseRecord()
                    setRecordingPauseStyle(true)
                }
                2 -> {
                    setRecordingPauseStyle(false)
                }
                3 -> {
                    ToastHelper.toast(R.string.tc_video_record_activity_on_record_event_evt_camera_cannot_use)
                }
                4 -> {
                    ToastHelper.toast(R.string.tc_video_record_activity_on_record_event_evt_mic_cannot_use)
                }
            }
        }

        override fun onRecordProgress(milliSecond: Long) {
            Log.d(TAG, "onRecordProgress: $milliSecond")
            // Once the reported time reaches 6000 ms, the OK button is shown and stays visible.
            requireView().findViewById<RecordProgressView>(R.id.progress_record).setProgress(milliSecond.toInt())
            if (milliSecond >= 6000) {
                if (requireView().findViewById<ImageView>(R.id.btn_record_ok).visibility != View.VISIBLE)
                    requireView().findViewById<ImageView>(R.id.btn_record_ok).visibility = View.VISIBLE
            }
        }

        // Failure only shows the code and message. Success pauses, resets the button and
        // preprocesses the result's video.
        override fun onRecordComplete(result: TXRecordCommon.TXRecordResult) {
            Log.d(TAG, "onRecordComplete: code=" + result.retCode + ", msg=" + result.descMsg + ", path=" + result.videoPath)
            isPaused = true
            if (result.retCode < 0) {
                ToastHelper.toast(getString(R.string.tc_video_record_activity_on_record_complete_fail_tip) + " code:" + result.retCode + ", desc:" + result.descMsg)
            } else {
                pauseRecord()
                requireView().findViewById<RecordButton>(R.id.btn_record).pauseRecord()
                startPreprocess(result.videoPath)
            }
        }
    }

    /**
     * The snapshot view is reused, so its transforms are reset first. Pivot 0,0 makes the scale
     * shrink it toward its top-left corner.
     */
    fun showSnapshotPhoto(bitmap: Bitmap) {
        requireView().findViewById<ImageView>(R.id.img_snapshot).translationX = 0f
        requireView().findViewById<ImageView>(R.id.img_snapshot).translationY = 0f
        requireView().findViewById<ImageView>(R.id.img_snapshot).scaleX = 1f
        requireView().findViewById<ImageView>(R.id.img_snapshot).scaleY = 1f
        requireView().findViewById<ImageView>(R.id.img_snapshot).pivotX = 0f
        requireView().findViewById<ImageView>(R.id.img_snapshot).pivotY = 0f
        requireView().findViewById<ImageView>(R.id.img_snapshot).alpha = 1f
        requireView().findViewById<ImageView>(R.id.img_snapshot).setImageBitmap(bitmap)
        requireView().findViewById<ImageView>(R.id.img_snapshot).visibility = View.VISIBLE

        val dm = resources.displayMetrics
        val deviceWidth = dm.widthPixels.toFloat()
        val imageViewWidth = requireView().findViewById<ImageView>(R.id.img_snapshot).width.toFloat()
        val destImageViewWidth = 80 * dm.density

        // The view shrinks to 80 dp wide and slides toward the top right. With density 3 and a
        // 1080 px view on a 1080 px screen: destination 240 px, scale about 0.222, translateX 1080
        // - 120 - 240 = 720, translateY 120.
        val scale = destImageViewWidth / imageViewWidth
        val translateX = (deviceWidth - 40 * dm.density - destImageViewWidth - 0 * dm.density)
        val translateY = 40 * dm.density

        val xScale = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.img_snapshot), "scaleX", 1f, scale)
        val yScale = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.img_snapshot), "scaleY", 1f, scale)
        val xTranslate = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.img_snapshot), "translationX", 0f, translateX)
        val yTranslate = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.img_snapshot), "translationY", 0f, translateY)
        val scaleAndTranslate = AnimatorSet()
        scaleAndTranslate.duration = 500
        scaleAndTranslate.interpolator = DecelerateInterpolator()
        scaleAndTranslate.play(xScale).with(yScale).with(xTranslate).with(yTranslate)

        // The values 1, 1, 0 under a linear interpolator hold the image fully opaque for about 250
        // ms, then fade it out over the last 250 ms.
        val alphaAnim = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.img_snapshot), "alpha", 1f, 1f, 0f)
        val alpha = AnimatorSet()
        alpha.duration = 500
        alpha.interpolator = LinearInterpolator()
        alpha.play(alphaAnim)

        val animatorSet = AnimatorSet()
        animatorSet.play(scaleAndTranslate)
        // The fade runs only after the shrink-and-slide finishes, about 1 s in total.
        animatorSet.play(alpha).after(scaleAndTranslate)

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                // Clearing the flag here is what allows the next photo, so a photo cannot start
                // until the previous animation ends.
                isTakingPhoto = false
                requireView().findViewById<ImageView>(R.id.img_snapshot).visibility = View.INVISIBLE;
                ToastHelper.toast(R.string.activity_video_record_take_photo_success)
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {
            }
        })

        animatorSet.start()
    }

    /**
     * On completion the loading view is hidden and the camera paused. Only retCode 0 opens the
     * editor; any other value shows a failure toast.
     */
    private val videoProcessListener = object : TXVideoEditer.TXVideoProcessListener {
        override fun onProcessProgress(progress: Float) {
            requireView().findViewById<LoadingView>(R.id.loading_view).setProgress(progress)
        }

        override fun onProcessComplete(result: TXVideoEditConstants.TXGenerateResult) {
            setProcessStyle(false)
            pauseAll()
            if (result.retCode == 0) {
                (activity as ShotActivity).showEdit()
            } else {
                ToastHelper.toast("视频预处理失败!")
            }
        }

    }

    private val recordButtonListener = object : RecordButton.IRecordButtonListener {
        override fun onRecordStart() {
            frontFrag?.enableScroll(false)
            // postDelayed with 0 runs the start or resume on a later pass of the main looper,
            // after the button finishes its own handling.
            requireView().findViewById<RecordButton>(R.id.btn_record).postDelayed({
                // A session that is already running is left alone; only a paused one resumes.
                if (isRecording) {
                    if (isPaused) {
                        resumeRecord()
                    }
                } else {
                    startRecord()
                }
            }, 0)
        }

        override fun onRecordPause() {
            if (isRecording and !isPaused) {
                pauseRecord()
            }
        }

        // The shutter sound plays only when the notification volume is non-zero. The player is
        // created once and reused, and the null check covers MediaPlayer.create failing.
        override fun onTakePhotoStart() {
            if (isTakingPhoto)
                return
            isTakingPhoto = true

            if (audioManager == null) {
                audioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            }
            if (audioManager!!.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                if (shotMediaPlayer == null) {
                    shotMediaPlayer = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"))
                }
                if (shotMediaPlayer != null) {
                    shotMediaPlayer!!.start()
                }
            }

            ugcRecord!!.snapshot(object : TXRecordCommon.ITXSnapshotListener {
                override fun onSnapshot(bitmap: Bitmap?) {
                    // The file title is the current time in milliseconds followed by ".jpg", and
                    // the image is inserted into MediaStore.
                    val timeStamp = System.currentTimeMillis()
                    val photoPath = timeStamp.toString() + ".jpg"
                    MediaStore.Images.Media.insertImage(context!!.contentResolver, bitmap, photoPath, null)
                    // post runs the animation on the snapshot view's UI thread, and bitmap is
                    // forced non-null there.
                    requireView().findViewById<ImageView>(R.id.img_snapshot).post { showSnapshotPhoto(bitmap!!) }
                }
            })
        }

        override fun onTakePhotoFinish() {

        }
    }

    /**
     * One flag hides or shows all side controls together. INVISIBLE keeps their layout space.
     */
    private fun setRecordingStyle(recording: Boolean) {
        val visiableFlag = if (recording) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_select_bgm).visibility = visiableFlag
        requireView().findViewById<LinearLayout>(R.id.btn_switch).visibility = visiableFlag
        requireView().findViewById<LinearLayout>(R.id.btn_torch).visibility = visiableFlag
        requireView().findViewById<LinearLayout>(R.id.btn_beautify).visibility = visiableFlag
        requireView().findViewById<RadioGroup>(R.id.rg_record_speed).visibility = visiableFlag
        requireView().findViewById<ImageView>(R.id.btn_record_ok).visibility = visiableFlag
        requireView().findViewById<ImageView>(R.id.btn_record_cancel).visibility = visiableFlag
    }

    /**
     * OK and cancel appear only while paused with more than 6000 ms recorded; exactly 6000 keeps
     * them hidden.
     */
    private fun setRecordingPauseStyle(paused: Boolean) {
        if (paused) {
            if (ugcRecord!!.partsManager.duration > 6000) {
                requireView().findViewById<ImageView>(R.id.btn_record_cancel).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.btn_record_ok).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.btn_record_cancel).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.btn_record_ok).visibility = View.INVISIBLE
            }
        } else {
            requireView().findViewById<ImageView>(R.id.btn_record_cancel).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.btn_record_ok).visibility = View.INVISIBLE
        }
    }

    private fun clickAnalytics(button: String) {
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_SHOT, button, null)
    }

    private fun clickSpeed(speed: String) {
        // Sends the speed index as the only entry under "speed".
        val content = ArrayMap<String, String>(1)
        content["speed"] = speed
        AnalyticsUtil.onEvent(AnalyticsUtil.PAGE_SHOT, "speedChange", content)
    }

    companion object {
        private var TAG = "RecordFragment"

    }
}
