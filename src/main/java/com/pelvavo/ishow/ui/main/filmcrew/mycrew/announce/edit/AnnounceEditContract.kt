/*
 * Pairs the announcement edit view interface with a presenter that loads, saves and attaches a
 * sample video to an announcement. Loading and saving go through Repo and report back through
 * onSuccess or onError. The sample upload is a chain. onFileChosen stores the video path in the
 * PublishWrapper singleton and extracts a thumbnail as the cover. loadSign then fetches a
 * signature, publishToCloud uploads through PublishWrapper, and publishToCompanyServer registers
 * the uploaded video. Each step starts only from the previous step's success callback, and every
 * view call goes through a weak reference, so it does nothing once the view is collected.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce.edit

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
import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

class AnnounceEditContract {
    interface AnnounceEditView :
        BaseView<AnnounceEditPresenter> {
        fun showLoading(show: Boolean, msg: String?)
        fun bind(bean: AnnounceBean)
        fun onSuccess()
        fun onError()
        fun quit()

        fun onLoadingProgress(progress: Float)
        fun onUploadSampleSuccess(videoIdCode: String?)
        fun onVideoError(msg: String)
    }


    /**
     * Holds its view only through viewRef, so a pending network callback does not keep the view
     * reachable.
     */
    class AnnounceEditPresenter : BasePresenter<AnnounceEditView> {
        override var viewRef: WeakReference<AnnounceEditView>? = null
        private val TAG = "AnnounceEditFrag"

        /**
         * Links both directions here: the view gets a strong reference to this presenter, and the
         * presenter keeps only a weak one back.
         */
        constructor(view: AnnounceEditView) {
            view.presenter = this
            viewRef = WeakReference(view)
        }

        override fun onAttach(v: AnnounceEditView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        /**
         * On success, onSuccess is called before bind. If the response carries no data, the view
         * receives no callback at all.
         */
        fun loadData(announceIdCode: String) {
            Repo.getInstance().announceDetail(AnnounceRequest(announceIdCode), object :
                Repo.RequestListener<AnnounceDetailResponse> {
                override fun onSuccess(data: AnnounceDetailResponse) {
                    data.data?.let {
                        viewRef?.get()?.onSuccess()
                        viewRef?.get()?.bind(it)
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    viewRef?.get()?.onError()
                }

            })
        }

        /**
         * 新增或编辑
         */
        fun updateData(bean: AnnounceBean) {
            // Add and update share this one listener. Both paths therefore post the refresh event
            // first, then call onSuccess, then quit.
            val listener = object : Repo.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    //统一处理成功，刷新
                    EventBus.getDefault().post(AnnounceEditEvent())
                    viewRef?.get()?.onSuccess()
                    viewRef?.get()?.quit()
                }

                override fun onFailure(code: Int, msg: String) {
                    viewRef?.get()?.onError()
                }

            }
            //新增，否则，编辑
            if (TextUtils.isEmpty(bean.announceIdCode)) {
                Repo.getInstance().addAnnounce(bean, listener)
            } else {
                Repo.getInstance().updateAnnounce(bean, listener)
            }


        }


        /**
         * 选择样片
         */
        @Throws(IOException::class)
        fun onFileChosen(file: LocalFileInfo) {
            //1、选中视频
            PublishWrapper.getInstance().videoPath = file.filePath

            //2、获取视频首帧截图
            VideoUtil.fetchVideoThumbnail(
                file.filePath!!,
                object : FileUtil.OnWrittenListener {
                    // The written path is nullable and is stored as the cover unchanged. Signing
                    // starts whether or not a thumbnail path was produced.
                    override fun onWritten(path: String?) {
                        PublishWrapper.getInstance().coverPath = path

                        //3、申请签名
                        loadSign()
                    }
                }
            )
        }

        /**
         * 加载签名
         * 申请签名成功后，视频开始上传
         */
        private fun loadSign() {
            LLog.d(TAG, "loadSign")
            RemoteRepository.getInstance()
                .sign(object : RemoteRepository.RequestListener<SignResponse> {
                    override fun onSuccess(data: SignResponse) {
                        Log.d(TAG, "loadSign()  onSuccess")

                        // The signature is stored on the shared PublishWrapper before
                        // publishToCloud calls publishVideo on the same instance.
                        PublishWrapper.getInstance().signature = data.data.signature
                        publishToCloud()
                    }

                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.onVideoError("视频上传失败")
                    }
                })
        }

        /**
         * 发布视频到腾讯视频云
         */
        private fun publishToCloud() {
            LLog.d(TAG, "publishToCloud")
            viewRef?.get()?.showLoading(true,"正在上传视频")
            // The listener is replaced before publishVideo is called, so progress and completion
            // from this upload reach this presenter.
            PublishWrapper.getInstance()
                .setListener(object : TXUGCPublishTypeDef.ITXVideoPublishListener {
                    override fun onPublishProgress(uploadBytes: Long, totalBytes: Long) {
                        // Converts the byte counts into a fraction from 0 to 1. For example, 512
                        // of 2048 bytes gives 0.25. With totalBytes at 0, the float division gives
                        // NaN instead of throwing.
                        val progress =
                            (uploadBytes * 1.0f / totalBytes).toFloat()
                        viewRef?.get()?.onLoadingProgress(progress)
                    }

                    override fun onPublishComplete(result: TXUGCPublishTypeDef.TXPublishResult?) {
                        LLog.d(TAG, "onPublishComplete")
                        // The loading indicator is hidden before the outcome is checked. A null
                        // result ends the chain with a video error, and no server registration
                        // happens.
                        viewRef?.get()?.showLoading(false,null)
                        if (result != null) {
                            //视频上传完成
                            publishToCompanyServer(result)
                        } else {
                            viewRef?.get()?.onVideoError("上传失败")
                        }
                    }
                })
            PublishWrapper.getInstance()
                .publishVideo()
        }

        private fun publishToCompanyServer(result: TXUGCPublishTypeDef.TXPublishResult) {
            LLog.d(TAG, "publishToCompanyServer")
            val request = PublishRequest()
            request.setFileId(result.videoId)
            request.setFileUrl(result.videoURL)
            request.setFrontCover(result.coverURL)

            // The MD5 is computed from the local file recorded in onFileChosen, not from anything
            // returned by the upload.
            val md5 = FileUtil.getFileMD5(
                PublishWrapper.getInstance().videoPath
            )
            request.setMd5(md5)
            request.setType(4)
            RemoteRepository.getInstance()
                .publish(request, object : RemoteRepository.RequestListener<PublishResponse> {
                    // The response is nullable here, so the id passed to the view can be null even
                    // on success.
                    override fun onSuccess(data: PublishResponse?) {
                        LLog.d(TAG, "publishToCompanyServer onSuccess")
                        viewRef?.get()?.showLoading(false,null)
                        ToastHelper.toast("上传样片成功")
                        viewRef?.get()?.onUploadSampleSuccess(data?.data?.videoIdCode)

                    }

                    // A registration failure shows the same message as a signing failure, so the
                    // view cannot tell which step failed.
                    override fun onFailure(code: Int, msg: String) {
                        LLog.d(TAG, "publishToCompanyServer onFailure")
                        viewRef?.get()?.onVideoError("视频上传失败")
                    }
                })
        }

    }
}
