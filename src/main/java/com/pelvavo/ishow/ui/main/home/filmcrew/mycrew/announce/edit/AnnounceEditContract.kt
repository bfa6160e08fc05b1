/*
 * Drives the screen that creates or edits a crew announcement and uploads a sample video for it.
 * The presenter registers itself with its view when constructed, loads an announcement's detail
 * into the view, and saves by picking add or update. Video upload is a strict chain: onFileChosen
 * records the file in the shared PublishWrapper singleton and makes a thumbnail, then loadSign
 * gets a signature, publishToCloud uploads, and publishToCompanyServer registers the uploaded
 * video with the app's server. Each step starts only from the previous step's success callback, so
 * videoPath, coverPath and signature are all set before publish runs.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce.edit

import android.text.TextUtils
import android.util.Log

import com.pelvavo.ishow.bean.LocalFileInfo
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.PublishRequest
import com.pelvavo.ishow.repository.network.request.filmcrew.AnnounceRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.PublishResponse
import com.pelvavo.ishow.repository.network.response.SignResponse
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceBean
import com.pelvavo.ishow.repository.network.response.filmcrew.AnnounceDetailResponse
import com.pelvavo.ishow.repository.videoupload.TXUGCPublishTypeDef
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.shot.publish.PublishWrapper
import com.pelvavo.ishow.util.FileUtil
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.ToastHelper
import com.pelvavo.ishow.util.VideoUtil

import java.io.IOException

import org.greenrobot.eventbus.EventBus

class AnnounceEditContract {
    interface AnnounceEditView : BaseView<AnnounceEditPresenter> {
        fun bind(bean: AnnounceBean)
        fun quit()
        fun onSuccess()
        fun onError()
        fun showLoading(show: Boolean, msg: String?)
        fun onLoadingProgress(progress: Float)
        fun onVideoError(msg: String)
        fun onUploadSampleSuccess(videoIdCode: String?)
    }

    class AnnounceEditPresenter(var view: AnnounceEditView) : BasePresenter {

        /**
         * Registration happens during construction, so the view can call the presenter as soon as
         * this object exists.
         */
        init {
            view.setPresenter(this)
        }

        private val TAG: String = "AnnounceEditFrag"

        fun loadData(announceIdCode: String) {
            Repo.instance.announceDetail(AnnounceRequest(announceIdCode), object : Repo.RequestListener<AnnounceDetailResponse> {
                override fun onSuccess(data: AnnounceDetailResponse) {
                    // A successful response with null data calls neither onSuccess nor onError, so
                    // the view gets no callback at all.
                    data.data?.let {
                        view.onSuccess()

                        view.bind(it)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    view.onError()
                }
            })
        }

        fun updateData(bean: AnnounceBean) {
            val listener = object : Repo.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    // Other subscribers are told before this view quits, so a list screen can
                    // refresh while this screen closes.
                    EventBus.getDefault().post(AnnounceEditEvent())
                    view.onSuccess()
                    view.quit()
                }

                override fun onFailure(code: Int, msg: String) {
                    view.onError()
                }
            }

            // An empty or null announceIdCode means the bean has never been saved, so it is
            // created; otherwise the existing one is updated. Both paths share one listener.
            if (TextUtils.isEmpty(bean.announceIdCode)) {
                Repo.instance.addAnnounce(bean, listener)
            } else {
                Repo.instance.updateAnnounce(bean, listener)
            }
        }

        @Throws(IOException::class)
        fun onFileChosen(file: LocalFileInfo) {
            PublishWrapper.instance.videoPath = file.filePath
            // The !! throws if the chosen file has no path, before any upload starts.
            VideoUtil.fetchVideoThumbnail(file.filePath!!, object : FileUtil.OnWrittenListener {
                override fun onWritten(s: String?) {
                    // The upload is not started until the thumbnail exists, because the cover path
                    // must be set on the wrapper before publish.
                    PublishWrapper.instance.coverPath = s
                    loadSign()
                }
            })
        }

        private fun loadSign() {
            LLog.d(TAG, "loadSign")

            RemoteRepository.getInstance().sign(object : RemoteRepository.RequestListener<SignResponse> {
                override fun onSuccess(data: SignResponse) {
                    Log.d(TAG, "loadSign()  onSuccess")
                    // The signature must be stored before publishToCloud, since PublishWrapper
                    // uses the wrapper's fields when publishing.
                    PublishWrapper.instance.signature = data.data.signature
                    publishToCloud()
                }

                override fun onFailure(code: Int, msg: String) {
                    LLog.d(TAG, "loadSign onFailure")
                    view.onVideoError("视频上传失败")
                }
            })
        }

        private fun publishToCloud() {
            LLog.d(TAG, "publishToCloud")

            view.showLoading(true, "正在上传视频")

            // The listener is set before publish() so that no progress or completion callback can
            // be missed.
            PublishWrapper.instance.setListener(object : TXUGCPublishTypeDef.ITXVideoPublishListener {
                override fun onPublishProgress(uploadBytes: Long, totalBytes: Long) {
                    // Multiplying by 1.0f forces float division: 512 of 2048 bytes gives 0.25,
                    // where Long division would give 0.
                    view.onLoadingProgress(uploadBytes * 1.0f / totalBytes)
                }

                override fun onPublishComplete(result: TXUGCPublishTypeDef.TXPublishResult?) {
                    LLog.d(TAG, "onPublishComplete")
                    // The loading state is hidden here, so if the server registration later fails,
                    // only onVideoError is shown.
                    view.showLoading(false, null)
                    // A null result counts as a failed upload, and the server is never called.
                    result?.let {
                        publishToCompanyServer(it)
                    } ?: view.onVideoError("上传失败")
                }
            })
            PublishWrapper.instance.publish()
        }

        private fun publishToCompanyServer(result: TXUGCPublishTypeDef.TXPublishResult) {
            LLog.d(TAG, "publishToCompanyServer")

            val request = PublishRequest()
            request.fileId = result.videoId
            request.fileUrl = result.videoURL
            request.frontCover = result.coverURL
            // The checksum is read from the path stored in onFileChosen, so it describes the local
            // file that was uploaded.
            request.md5 = FileUtil.getFileMD5(PublishWrapper.instance.videoPath)
            request.type = 4

            RemoteRepository.getInstance().publish(request, object : RemoteRepository.RequestListener<PublishResponse?> {
                override fun onSuccess(data: PublishResponse?) {
                    LLog.d(TAG, "publishToCompanyServer onSuccess")
                    view.showLoading(false, null)
                    ToastHelper.toast("上传样片成功")

                    // The returned id code may be null if the response or its data is missing; the
                    // view receives it as is.
                    view.onUploadSampleSuccess(data?.data?.videoIdCode)
                }

                override fun onFailure(code: Int, msg: String?) {
                    LLog.d(TAG, "publishToCompanyServer onFailure")
                    view.onVideoError("视频上传失败")
                }

            })
        }
    }
}
