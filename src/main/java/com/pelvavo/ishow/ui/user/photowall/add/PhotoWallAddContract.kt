/*
 * Lists the device's pictures for selection and uploads the chosen ones to the photo wall. The
 * presenter fills the shared adapter from LocalFileHelper and reads the selection back from that
 * adapter's list when uploading. An upload runs as a chain of callbacks: fetch a temporary
 * signature, initialise CosHelper with it, check sizes and order the selected paths, upload them
 * one by one through CosHelper, then send the joined URLs to the server with PhotoAddRequest. Each
 * step reports its outcome to the view through the weak view reference, so calls are dropped once
 * the view is gone.
 */
package com.pelvavo.ishow.ui.user.photowall.add

import android.text.TextUtils

import androidx.collection.ArrayMap

import com.pelvavo.ishow.repository.manager.LocalFileHelper
import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.photowall.PhotoAddRequest
import com.pelvavo.ishow.repository.network.request.tool.ImageSignRequest
import com.pelvavo.ishow.repository.network.request.tool.TYPE_PHOTO_WALL
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.tool.ImageSignResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.user.photowall.PhotoAddOrDeleteEvent
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.ToastHelper
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult

import java.lang.ref.WeakReference
import java.util.SortedMap

import org.greenrobot.eventbus.EventBus

class PhotoWallAddContract {

    interface PhotoWallAddView : BaseView<PhotoWallAddPresenter> {
        fun onLoadError()
        fun onLoadSuccess()
        fun updateCheckedCount(count: Int)
        fun onUploadResult(success: Boolean)
        fun onUploading(percent: Float, index: Int)
        fun onOverSize(msg: String)
    }

    class PhotoWallAddPresenter : BasePresenter<PhotoWallAddView> {
        override var viewRef: WeakReference<PhotoWallAddView>? = null
        /**
         * The setter pushes every assignment to the view, so changing this field is enough to
         * update the confirm button's count.
         */
        var checkedCount = 0
            set(value) {
                field = value
                viewRef?.get()?.updateCheckedCount(value)
            }
        /**
         * Set by the view before load or upload runs; while it is null, load binds nothing and an
         * upload stops after the signature step.
         */
        var adapter: PhotoWallAddAdapter? = null
        private var mediaResultArray = arrayListOf<String>()
        fun refresh() {
            checkedCount = 0
            viewRef?.get()?.updateCheckedCount(checkedCount)
            load()
        }

        /**
         * A null result from findAllPicture counts as a load error; any non-null list, even an
         * empty one, counts as success and is bound to the adapter.
         */
        private fun load() {
            val localFiles = LocalFileHelper.getInstance().findAllPicture()
            localFiles?.let {
                viewRef?.get()?.onLoadSuccess()
                adapter?.bindList(it)
            } ?: viewRef?.get()?.onLoadError()
        }

        fun upload() {
            loadSign()
        }

        /**
         * Upload proceeds only when a signature arrives with both a temporary secret id and key; a
         * missing body, an empty credential or a network failure all end in onLoadSignFail.
         */
        private fun loadSign() {
            Repo.getInstance().imageSign(ImageSignRequest(
                    TYPE_PHOTO_WALL
            ), object : Repo.RequestListener<ImageSignResponse> {
                override fun onSuccess(data: ImageSignResponse) {
                    val signBean = data.data
                    if (signBean != null) {
                        if (!TextUtils.isEmpty(signBean.tmpSecretId) && !TextUtils.isEmpty(signBean.tmpSecretKey)) {
                            CosHelper.getInstance().init(signBean)
                            buildCheckedImageList()
                        } else {
                            onLoadSignFail()
                        }
                    } else {
                        onLoadSignFail()
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    onLoadSignFail()
                }
            })
        }

        private fun onLoadSignFail() {
            ToastHelper.toast("获取签名失败!")
            viewRef?.get()?.onUploadResult(false)
        }

        /**
         * Walks the adapter's items in list order. The first selected item over the limit stops
         * the whole upload before anything is sent, so no partial upload happens for size errors.
         */
        private fun buildCheckedImageList() {
            val list = adapter?.list
            if (list != null) {
                val map = ArrayMap<Int, String>()
                val signBean = CosHelper.getInstance().signBean
                val maxSize = signBean?.limitSize ?: -1L
                for (localFileInfo in list) {
                    if (localFileInfo == null) continue
                    if (localFileInfo.isSelected && localFileInfo.size > maxSize) {
                        // The limit is shown in KB by integer division, e.g. a limitSize of
                        // 2097152 bytes appears as 2048KB.
                        viewRef?.get()?.onOverSize("序号" + localFileInfo.checkIndex + "的图片大小超过最大上传限制" + maxSize / 1024 + "KB")
                        return
                    }
                    if (localFileInfo.isSelected && !TextUtils.isEmpty(localFileInfo.filePath)) {
                        // Keys are the selection order starting at 0, so sorting the map orders
                        // paths by when they were checked. Items sharing a checkIndex keep only
                        // the last path seen.
                        map[localFileInfo.checkIndex - 1] = localFileInfo.filePath!!
                    }
                }
                // Cleared here so URLs from an earlier or failed attempt are not sent again.
                mediaResultArray.clear()
                uploadSequence(map.toSortedMap())
            }
        }

        // Uploads the files one at a time, taking the highest key first; once the map is empty the collected URLs are sent to the server.
        private fun uploadSequence(pathMap: SortedMap<Int, String>) {
            if (pathMap.size == 0) {
                addToPelvavoServer()
                return
            }
            // Removing the entry mutates the map shared by the callbacks, so each recursive call
            // sees one fewer path. With selections 1, 2 and 3, keys 2, 1, 0 are uploaded in that
            // order.
            pathMap.remove(pathMap.lastKey())?.let { path ->
                log("path=$path")
                CosHelper.getInstance().publishMedia(path, object : CosXmlResultListener {
                    override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                        if (result != null) {
                            log("success  " + result.printResult() + result.accessUrl)
                            // A success without a result still continues the chain but adds no
                            // URL, so the server may receive fewer URLs than were selected.
                            mediaResultArray.add(result.accessUrl)
                        }
                        uploadSequence(pathMap)
                    }

                    // A failure ends the chain: the remaining paths are not uploaded and the URLs
                    // already collected are not sent.
                    override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                        log("fail  " + serviceException?.message)
                        viewRef?.get()?.onUploadResult(false)
                    }

                })
            }
        }

        /**
         * Joins the URLs with commas and no trailing comma, e.g. [a, b] becomes "a,b". Because of
         * the upload order the list runs from the last-selected image to the first.
         */
        private fun addToPelvavoServer() {
            val stringBuilder = StringBuilder()
            for (i in mediaResultArray.indices) {
                stringBuilder.append(if (i != mediaResultArray.size - 1) "${mediaResultArray[i]}," else mediaResultArray[i])
            }
            Repo.getInstance().photoAdd(PhotoAddRequest(
                    stringBuilder.toString()
            ), object : Repo.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    viewRef?.get()?.onUploadResult(true)
                    // The fragment listens for this event and closes itself, and other subscribers
                    // can refresh the photo wall.
                    EventBus.getDefault().post(PhotoAddOrDeleteEvent())
                }

                override fun onFailure(code: Int, msg: String) {
                    viewRef?.get()?.onUploadResult(false)
                }

            })
        }

        private fun log(msg: String) {
            LLog.d("PhotoWallAddContract", msg)
        }
    }
}
