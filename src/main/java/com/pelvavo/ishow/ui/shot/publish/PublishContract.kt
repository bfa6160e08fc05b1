/*
 * Publishes or exports the clip trimmed in the shared editor. publish() checks the trimmed length,
 * writes an mp4 through the editor, hashes it and requests an upload signature. It then uploads
 * through PublishWrapper and, once the upload reports success, sends the returned ids, URLs and
 * the user's metadata to the server. export() only writes the file and hands its path to the view.
 * start() must run before either, because their callbacks dereference the wrapper it sets. Results
 * and metadata sit in presenter fields that the chained callbacks fill in and read.
 */
package com.pelvavo.ishow.ui.shot.publish

import android.os.Environment
import android.util.Log
import com.pelvavo.ishow.repository.local.draft.DraftInfo
import com.pelvavo.ishow.repository.local.draft.RecordDraftMgr
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.PublishRequest
import com.pelvavo.ishow.repository.network.response.PublishResponse
import com.pelvavo.ishow.repository.network.response.SignResponse
import com.pelvavo.ishow.repository.videoupload.TXUGCPublishTypeDef
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper
import com.pelvavo.ishow.ui.user.works.AddOrDeleteVideoEvent
import com.pelvavo.ishow.util.FileUtil
import com.pelvavo.ishow.util.TimeUtil
import com.pelvavo.ishow.util.ToastHelper
import com.tencent.ugc.TXVideoEditConstants
import com.tencent.ugc.TXVideoEditer
import java.io.File
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus

class PublishContract {
    /**
     * Any stage of the chain can end in onFail, so a view cannot tell from it where the failure
     * happened.
     */
    interface PublishView : BaseView<PublishPresenter> {
        fun onSuccess()
        fun onFail()
        fun showPublishProgress(progress: Float)
        fun showGenerateProgress(progress: Float)
        fun onExportSuccess(outputPath: String)
    }

    /**
     * type is not read here except when it is copied unchanged into the request sent to the
     * server.
     */
    class PublishPresenter(view: PublishView, private val type: Int) : BasePresenter<PublishView> {
        /**
         * Every callback reaches the view through this weak reference, so a view that has been
         * collected simply receives nothing.
         */
        override var viewRef: WeakReference<PublishView>? = null
        /**
         * Assigned only in start(); the generation callbacks and the upload call use it with !!,
         * so calling publish or export first throws there.
         */
        private var wrapper : PublishWrapper?= null

        /**
         * These three are filled from a successful upload result and read once, when the server
         * request is built.
         */
        private var publishVideoId: String? = null
        private var publishVideoUrl: String? = null
        private var publishCoverUrl: String? = null
        /**
         * Default sent to the server when setLocation is never called.
         */
        private var location: String? = "上海"

        private var musicIdCode : String? = null
        private var title : String? = null
        private var visibleRangeFlag : String? = null
        var hasStop : Boolean = false
        private var announceIdCode : String?=null

        /**
         * Computed from the generated file before the signature is requested, so it describes
         * exactly the bytes that are uploaded.
         */
        private var md5 : String?= null

        companion object {
            var TAG = "PublishPresenter"
        }

        init {
            view.presenter = this
            viewRef = WeakReference(view)
        }

        override fun onAttach(v: PublishView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        /**
         * Copies the editor's cover path into the wrapper and registers the upload listener that
         * continues the publish chain.
         */
        fun start() {
            wrapper = PublishWrapper.getInstance()
            wrapper!!.coverPath = EditorWrapper.getInstance().coverPath
            wrapper!!.setListener(object : TXUGCPublishTypeDef.ITXVideoPublishListener {
                override fun onPublishComplete(result: TXUGCPublishTypeDef.TXPublishResult) {
                    Log.d(TAG, "onPublishComplete: ${result.retCode}, ${result.descMsg}")
                    // A non-zero retCode stops the chain; zero stores the upload results and moves
                    // on to the server request.
                    if (result.retCode != 0) {
                        viewRef?.get()?.onFail()
                    } else {
                        publishVideoId = result.videoId
                        publishVideoUrl = result.videoURL
                        publishCoverUrl = result.coverURL

                        publishToCompanyServer()
                    }
                }

                override fun onPublishProgress(uploadBytes: Long, totalBytes: Long) {
                    // Gives a fraction, for example 512 of 2048 bytes gives 0.25; with totalBytes
                    // of 0 the float division yields NaN or Infinity instead of throwing.
                    val p = uploadBytes.toFloat() / totalBytes
                    Log.d(TAG, "onPublishProgress: $p")
                    viewRef?.get()?.showPublishProgress(p)
                }
            })
        }

        /**
         * Saves a draft that points at the editor's current video and cover paths without
         * generating a new file, as a single recorded part.
         */
        fun saveDraft() {
            val draftInfo = DraftInfo()
            draftInfo.coverPath = EditorWrapper.getInstance().coverPath
            // RecordPart is created through the draftInfo instance, so it is an inner class tied
            // to that draft.
            val part = draftInfo.RecordPart()
            part.path = EditorWrapper.getInstance().videoPath
            val list = ArrayList<DraftInfo.RecordPart>()
            list.add(part)
            draftInfo.partList = list
            RecordDraftMgr.getInstance().addHistoryDraft(draftInfo)
            ToastHelper.toast("已保存草稿，请在个人中心-作品中查看")
        }

        /**
         * Shared by publish and export. The listener is set before generation starts so that
         * progress and completion reach the caller.
         */
        private fun generateVideo(outputPath : String, listener: TXVideoEditer.TXVideoGenerateListener) {
            // Only the range trimmed on the cut screen is written.
            EditorWrapper.getEditor().setCutFromTime(EditorWrapper.getInstance().startTime, EditorWrapper.getInstance().endTime)
            EditorWrapper.getEditor().setVideoGenerateListener(listener)
            EditorWrapper.getEditor().generateVideo(3, outputPath)
        }

        /**
         * Flow: check the trimmed length, generate the file, hash it, fetch the signature, upload to
         * cloud storage, then register the result with the server in publishToCompanyServer.
         */
        fun publish(){
            // Times are in milliseconds and both bounds are inclusive: 6000 and 60000 pass, while
            // 5999 or 60001 fail with a toast.
            val duration = EditorWrapper.getInstance().endTime - EditorWrapper.getInstance().startTime
            if (duration > 60 * 1000) {
                viewRef?.get()?.onFail()
                ToastHelper.toast("视频长度应小于60秒！")
                return
            }
            if (duration < 6 * 1000) {
                viewRef?.get()?.onFail()
                ToastHelper.toast("视频长度应大于6秒！")
                return
            }
            // The output name comes from the current time, under a publish folder in external
            // storage; mkdirs creates the folder first, and its result is ignored.
            val time = TimeUtil.timeForFileName(System.currentTimeMillis())
            val outputPath = Environment.getExternalStorageDirectory().toString() + "/.binshuicache/.nomedia/publish/" + time +  ".mp4"
            File(outputPath).parentFile?.mkdirs()

            generateVideo(outputPath, object : TXVideoEditer.TXVideoGenerateListener {
                override fun onGenerateProgress(v: Float) {
                    Log.d(TAG, "generate progress:$v")
                    viewRef?.get()?.showGenerateProgress(v.toFloat())
                }

                override fun onGenerateComplete(txGenerateResult: TXVideoEditConstants.TXGenerateResult) {
                    Log.d(TAG, "generate onGenerateComplete")
                    if (txGenerateResult.retCode != 0) {
                        viewRef?.get()?.onFail()
                        return
                    }
                    // The upload reads the file from wrapper.videoPath, so this path must be set
                    // before loadSign starts the upload.
                    wrapper!!.videoPath = outputPath
                    md5 = FileUtil.getFileMD5(outputPath)
                    loadSign()
                }
            })
        }

        /**
         * Runs the same generation with no length check and no upload; the written path goes
         * straight back to the view.
         */
        fun export(){
            val time = TimeUtil.timeForFileName(System.currentTimeMillis())
            val outputPath = Environment.getExternalStorageDirectory().toString() + "/.binshuicache/.nomedia/export/" + time +  ".mp4"
            File(outputPath).parentFile?.mkdirs()
            generateVideo(outputPath, object : TXVideoEditer.TXVideoGenerateListener {
                override fun onGenerateProgress(v: Float) {
                    Log.d(TAG, "generate progress:$v")
                    viewRef?.get()?.showGenerateProgress(v.toFloat())
                }

                override fun onGenerateComplete(txGenerateResult: TXVideoEditConstants.TXGenerateResult) {
                    Log.d(TAG, "generate onGenerateComplete")
                    if (txGenerateResult.retCode != 0) {
                        viewRef?.get()?.onFail()
                        return
                    }
                    // Stores the exported path on the wrapper as well, so a later upload call
                    // would use this file.
                    wrapper!!.videoPath = outputPath

                    viewRef?.get()?.onExportSuccess(outputPath)

                }
            })
        }

        /**
         * Uses the video path, cover path and signature set earlier on the wrapper; its result
         * arrives in the listener registered by start().
         */
        private fun publishVideoToCloud() {
            Log.d(TAG, "publishVideoToCloud()")
            wrapper!!.publishVideo()
        }

        /**
         * Fields that were never set, such as a title when setTitle was not called, go out as
         * null.
         */
        private fun publishToCompanyServer() {
            val request = PublishRequest()
            request.fileId = publishVideoId
            request.fileUrl = publishVideoUrl
            request.frontCover = publishCoverUrl
            request.title = title
            request.location = location
            request.musicIdCode = musicIdCode
            request.announceIdCode = announceIdCode
            request.visibleRangeFlag = visibleRangeFlag
            request.md5 = md5
            request.type = type

            Log.d(TAG, "publishToCompanyServer: ")
            RemoteRepository.getInstance().publish(request, object : RemoteRepository.RequestListener<PublishResponse> {
                override fun onSuccess(data: PublishResponse) {
                    Log.d(TAG, "publishToCompanyServer()  onSuccess: ")
                    viewRef?.get()?.onSuccess()
                    // After the server accepts the video, the last record draft is removed and two
                    // events are posted for subscribers elsewhere.
                    RecordDraftMgr.getInstance().deleteLastRecordDraft()
                    EventBus.getDefault().post(AddOrDeleteVideoEvent(null, 1))
                    EventBus.getDefault().post(PublishEvent())
                }

                override fun onFailure(code: Int, msg: String) {
                    Log.d(TAG, "publishToCompanyServer()  onFail: $code, $msg")
                    viewRef?.get()?.onFail()
                }

            })
        }

        /**
         * The signature is requested once the file is generated; the cloud upload starts only when
         * it has arrived, and a failure ends the publish.
         */
        private fun loadSign() {
            RemoteRepository.getInstance().sign(object : RemoteRepository.RequestListener<SignResponse> {
                override fun onSuccess(data: SignResponse) {
                    Log.d(TAG, "loadSign()  onSuccess: ${data.data.signature}")
                    PublishWrapper.getInstance().signature = data.data.signature
                    publishVideoToCloud()
                }

                override fun onFailure(code: Int, msg: String) {
                    viewRef?.get()?.onFail()
                }
            })
        }

        /**
         * The setters only store values; they are read when the server request is built, so values
         * set while generation or upload is still running are still sent.
         */
        fun setTitle(title : String){
            this.title = title
        }

        fun setLocation(location : String){
            this.location = location
        }

        fun setMusicIdCode(musicIdCode : String){
            this.musicIdCode = musicIdCode
        }

        fun setAnnounceIdCode(announceIdCode : String){
            this.announceIdCode = announceIdCode
        }

        fun setVisibleRangeFlag(visibleRangeFlag : String){
            this.visibleRangeFlag = visibleRangeFlag
        }
    }
}
