/*
 * Pairs a photo-viewer view interface with a presenter that feeds an ImageListAdapter and uploads
 * the checked photos. bind loads the presenter's list into the adapter, and loadMore appends
 * further pages. upload runs one chain of callbacks in sequence: it fetches a signature,
 * initialises CosHelper with it, and checks sizes while ordering the checked photos by checkIndex.
 * It then uploads them one at a time and finally posts the comma-joined access URLs through
 * photoAdd. Each outcome reaches the view through onUploadResult, and the view also sees
 * checkCount through its setter.
 */
package com.pelvavo.ishow.ui.user.photowall.viewer

import android.text.TextUtils

import androidx.collection.ArrayMap

import com.pelvavo.ishow.repository.manager.Repo
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.request.photowall.PhotoAddRequest
import com.pelvavo.ishow.repository.network.request.tool.ImageSignRequest
import com.pelvavo.ishow.repository.network.request.tool.TYPE_PHOTO_WALL
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.photowall.PhotoBean
import com.pelvavo.ishow.repository.network.response.photowall.PhotoManageListResponse
import com.pelvavo.ishow.repository.network.response.tool.ImageSignResponse
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.user.photowall.PhotoAddOrDeleteEvent
import com.pelvavo.ishow.ui.user.photowall.add.CosHelper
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

class ImageListContract {

    interface ImageListView : BaseView<ImageListPresenter> {

        fun showPosition(pos : Int)

        fun updateCheckedCount(count : Int)

        fun onOverSize(msg : String)

        fun onUploadResult(success : Boolean)
    }

    class ImageListPresenter() : BasePresenter<ImageListView> {
        /**
         * Gathers the access URL of each finished upload, in upload order, until
         * addToPelvavoServer joins them.
         */
        private var mediaResultArray = ArrayList<String>()

        /**
         * The position that bind asks the view to show once the rows are loaded.
         */
        var selectIndex : Int = 0

        override var viewRef: WeakReference<ImageListView>? = null

        /**
         * Used by bind, loadMore and buildCheckedImageList; while it is null, no rows are bound or
         * added, and buildCheckedImageList returns at once.
         */
        var adapter : ImageListAdapter? = null

        override fun onAttach(v : ImageListView) {
            super.onAttach(v)
        }

        override fun onDetach(){
            super.onDetach()
        }

        fun upload() {
            loadSign()
        }

        private fun loadSign(){
            Repo.getInstance()
                .imageSign(ImageSignRequest(TYPE_PHOTO_WALL), object : Repo.RequestListener<ImageSignResponse>{
                    override fun onSuccess(data: ImageSignResponse) {
                        data.data ?: return onLoadSignFail()
                        val signBean = data.data as ImageSignResponse.ImageSignBean
                        // Both temporary secrets must be present. If either is empty, the code
                        // takes the same path as a request failure, so the view receives
                        // onUploadResult(false).
                        if(TextUtils.isEmpty(signBean.tmpSecretId) || TextUtils.isEmpty(signBean.tmpSecretKey)){
                            onLoadSignFail()
                        }else{
                            CosHelper.getInstance().init(signBean)
                            buildCheckedImageList()
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        onLoadSignFail()
                    }
                })
        }

        private fun onLoadSignFail(){
            ToastHelper.toast("获取签名失败!")
            viewRef?.get()?.onUploadResult(false)
        }

        fun bind() {
            list ?: return
            // The counter starts at the full list size, and the setter passes that number on to
            // the view.
            checkCount = list?.size?:0
            adapter?.bindList(list!!)
            viewRef?.get()?.showPosition(selectIndex)
        }

        var userIdCode: String? = null
        var pageNo : Int = 1
        var hasMore = true
        var list : ArrayList<PhotoBean>? = null
        var checkCount : Int = 0
            set(value) {
                field = value
                viewRef?.get()?.updateCheckedCount(value)
            }

        fun loadMore() {
            if(!hasMore){
                // already no more
                return
            }
            // The page number is advanced before the request and rolled back on failure, so a
            // retry asks for the same page: from page 1, page 2 is requested, and a failure
            // returns the number to 1.
            pageNo++
            Repo.getInstance()
                .photoManageList(BaseUserRequest(userIdCode!!, pageNo.toString()), object : Repo.RequestListener<PhotoManageListResponse>{
                    override fun onSuccess(data: PhotoManageListResponse) {
                        // A missing body or a missing list leaves the rows unchanged; hasMore is
                        // only updated when the body is present.
                        val dataBean = data.data ?: return
                        hasMore = dataBean.hasMore
                        val list = dataBean.list ?: return
                        adapter?.addList(list)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        pageNo--
                    }
                })
        }

        private fun buildCheckedImageList(){
            // The map uses checkIndex minus one as its key, and sorting it fixes the upload order
            // by selection rather than list order. For example, checkIndex values 3, 1 and 2
            // become keys 2, 0 and 1, which are sorted to 0, 1, 2.
            val pathList = adapter?.list ?: return
            val pathMap = ArrayMap<Int,String>()
            val signBean = CosHelper.getInstance().signBean
            val overSize = signBean?.limitSize ?: -1L
            // The size check covers only the checked photos in the list, and stops at the
            // first one over the limit. For example, a limit of 2097152 is shown as 2048KB.
            for (photoBean in pathList) {
                photoBean ?: continue
                // Every photo visited needs a non-null size, checked or not, because the !! runs
                // before the checked test.
                val fileSize = photoBean.size!!
                if(photoBean.checked && fileSize > overSize){
                    viewRef?.get()?.onOverSize("序号${photoBean.checkIndex}的图片大小超过最大上传限制${overSize / 1024}KB")
                    return
                }

                if (photoBean.checked && !TextUtils.isEmpty(photoBean.bigImageUrl)) {
                    pathMap[photoBean.checkIndex - 1] = photoBean.bigImageUrl!!
                }
            }
            // Cleared before each run so that URLs from an earlier attempt do not get mixed into
            // this one.
            mediaResultArray.clear()
            uploadSequence(pathMap.toSortedMap())
        }

        private fun uploadSequence(pathMap: SortedMap<Int, String>) {
            val size = pathMap.size
            // An empty map means every upload has finished, or none was needed, so the joined
            // result is sent next.
            if (size == 0) {
                addToPelvavoServer()
                return
            }
            // The highest key is removed each time, so uploads run from the last-selected photo to
            // the first. Keys 0, 1 and 2 upload as 2, then 1, then 0, which leaves
            // mediaResultArray as [url2, url1, url0].
            val path = pathMap.remove(pathMap.lastKey())
            if (path != null) {
                log("path=$path")
                CosHelper.getInstance().publishMedia(path, object : CosXmlResultListener{
                    override fun onSuccess(request: CosXmlRequest?, result: CosXmlResult?) {
                        result?.let {
                            log("success  ${result.printResult()}${result.accessUrl}")
                            mediaResultArray.add(result.accessUrl)
                        }
                        // The next upload starts only from this callback, so the uploads never
                        // overlap. A null result adds no URL, but the chain still continues.
                        uploadSequence(pathMap)
                    }

                    override fun onFail(request: CosXmlRequest?, exception: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                        log("fail  ${serviceException?.message}")
                        // A failure ends the chain: the remaining entries are not uploaded and
                        // photoAdd is not sent.
                        viewRef?.get()?.onUploadResult(false)
                    }

                })
            }
        }

        private fun addToPelvavoServer() {
            val builder = StringBuilder()
            for (index in mediaResultArray.indices) {
                val mediaPathBean = mediaResultArray[index]
                // A comma follows every URL except the last, so [a, b, c] becomes "a,b,c".
                val path: String = if (index != mediaResultArray.size - 1) {
                    "$mediaPathBean,"
                } else {
                    mediaPathBean.toString()
                }
                builder.append(path)
            }
            Repo.getInstance()
                .photoAdd(PhotoAddRequest(builder.toString()), object : Repo.RequestListener<BaseResponse>{
                    override fun onSuccess(data: BaseResponse) {
                        viewRef?.get()?.onUploadResult(true)
                        // The event is posted only after the server accepts the photos, for any
                        // subscriber listening for photo wall changes.
                        EventBus.getDefault().post(PhotoAddOrDeleteEvent())
                    }

                    override fun onFailure(code: Int, msg: String) {
                        viewRef?.get()?.onUploadResult(false)
                    }

                })
        }

        private fun log(msg : String){
            LLog.d("ImageListPresenter",msg)
        }
    }
}
