/*
 * Presenter for the file chooser: it loads all videos or all pictures on the file thread and hands
 * the list to the adapter. On confirm it posts the first selected entry as a FileChosenEvent on
 * EventBus, then closes the view. setAdapter and setArguments must be called before start, because
 * the load reads type and dereferences the adapter. The entry list is shared with the adapter,
 * whose taps set the isSelected flags read here.
 */
package com.pelvavo.ishow.ui.shot.choose.file

import com.pelvavo.ishow.bean.LocalFileInfo
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.LocalFileHelper
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.ToastHelper

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus

class FileChooseContract {
    interface FileChooseView : BaseView<FileChoosePresenter> {
        fun quit()

    }

    class FileChoosePresenter(view: FileChooseView) : BasePresenter<FileChooseView> {

        private var fileInfoList:List<LocalFileInfo>?=null
        /**
         * 0:视频列表，1：图片列表
         */
        private var type:Int = 0
        /**
         * 在哪个界面请求选择文件
         */
        private var from:String?=null
        private var adapter: FileChooseAdapter? = null
        override var viewRef: WeakReference<FileChooseView>? = null

        /**
         * Binds both ways at construction, so the view has its presenter as soon as this object
         * exists; the view itself is held only weakly.
         */
        init {
            view.presenter = this
            viewRef = WeakReference(view)
        }

        override fun onAttach(v: FileChooseView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        fun setAdapter(adapter:FileChooseAdapter){
            this.adapter = adapter
        }
        fun setArguments(from: String, type: Int) {
            this.from = from
            this.type = type
        }

        fun start() {
            loadFileList()
        }

        private fun log(msg:String){
            LLog.d("FileChoosePresenter",msg)
        }
        /**
         * 选择文件
         */
        fun choose() {
            log("choose()  ")
            // A list that is still null (load not finished) or that has nothing selected falls
            // through to the toast.
            fileInfoList?.let {
                for(info in it){
                    if(info.isSelected){
                        val choseEvent = FileChosenEvent()
                        choseEvent.from = this.from
                        choseEvent.type = this.type
                        choseEvent.localFileInfo = info
                        log("choose()  post event()")
                        EventBus.getDefault().post(choseEvent)

                        viewRef?.get()?.quit()
                        // Returning here skips the toast and stops at the first selected entry.
                        return
                    }
                }
            }
            //提示选择文件
            ToastHelper.toast("请选中相应文件！")
        }

        private fun loadFileList() {
            ThreadManager.getFileThreadHandler().post {
                fileInfoList = if(type == 0){
                    LocalFileHelper.getInstance().findAllVideo()
                }else{//1：图片
                    LocalFileHelper.getInstance().findAllPicture()
                }
                //加载图片封面
                adapter!!.setFileInfoList(fileInfoList!!)

            }
        }

    }

}
