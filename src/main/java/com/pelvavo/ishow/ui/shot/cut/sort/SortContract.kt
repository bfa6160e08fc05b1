/*
 * Cuts the editor's selected range into segments at the user's split points and keeps them in the
 * joiner's shared sortFileInfoList, which the adapter shows and addFile extends with picked files.
 * On confirm, split runs a chain of callbacks. The joiner splits each entry, and its completion
 * starts joinFiles. A successful join loads the joined output into the editor, and a successful
 * preprocess posts SortEvent and closes the view. setAdapter must come before start or addFile,
 * and every view call goes through a weak reference.
 */
package com.pelvavo.ishow.ui.shot.cut.sort

import com.pelvavo.ishow.bean.LocalFileInfo
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.base.BaseView
import com.pelvavo.ishow.ui.shot.cut.JoinerWrapper
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper
import com.pelvavo.ishow.util.ToastHelper
import com.tencent.ugc.TXVideoEditConstants
import com.tencent.ugc.TXVideoEditer
import com.tencent.ugc.TXVideoJoiner

import java.lang.ref.WeakReference
import java.util.Collections

import org.greenrobot.eventbus.EventBus

class SortContract {
    interface SortView : BaseView<SortPresenter> {
        fun quit()
        fun showLoading()
        fun onSplitProgress(progress: Float, index: Int, total: Int)
        fun onJoinProgress(progress: Float)
        fun onProcessProgress(progress: Float)
    }

    class SortPresenter(view: SortView) : BasePresenter<SortView> {
        /**
         * Held weakly; each callback re-reads it and skips the view call once the referent is
         * gone.
         */
        override var viewRef: WeakReference<SortView>? = null
        /**
         * Dereferenced with !! in loadVideoList and addFile, so it must be set through setAdapter
         * first.
         */
        private var adapter: SortAdapter? = null

        override fun onAttach(v: SortView) {
            super.onAttach(v)
        }

        override fun onDetach() {
            super.onDetach()
        }

        fun setAdapter(adapter: SortAdapter) {
            this.adapter = adapter
        }

        fun start() {
            loadVideoList()
        }

        /**
         * Split points are pixel positions along a track of the given width, mapped linearly onto
         * the duration. Example: width 1000, duration 30000 and split points [600, 300] sort to
         * [0, 300, 600, 1000], giving segments 0–9000, 9000–18000 and 18000–30000.
         */
        private fun loadVideoList() {
            // Cleared first so that calling this again does not append duplicates to the joiner's
            // list.
            JoinerWrapper.getInstance().sortFileInfoList.clear()
            val width: Int = EditorWrapper.getInstance().getWidthOfRecyclerView()
            val splitList: MutableList<Int> = ArrayList(
                EditorWrapper.getInstance().getSplitPointList()
            )
            // Sorting keeps segments in timeline order, and the 0 and width sentinels added next
            // make n split points yield n+1 segments.
            Collections.sort(splitList)
            splitList.add(0, 0)
            splitList.add(width)
            val startTime: Long = EditorWrapper.getInstance().getStartTime()
            val endTime: Long = EditorWrapper.getInstance().getEndTime()
            val duration = endTime - startTime
            val thumbnailList: MutableList<EditorWrapper.ThumbnailInfo> =
                EditorWrapper.getInstance().getThumbnailList(startTime, endTime)!!
            val imgCount = thumbnailList.size
            for (i in 0 until splitList.size - 1) {
                val s = splitList[i]
                // Offsets run from 0 to duration; startTime is not added to them.
                val start = s * duration / width
                val e = splitList[i + 1]
                val end = e * duration / width
                // Picks the thumbnail at the segment's proportional position: with 10 thumbnails,
                // a start of 9000 in 30000 gives index 3.
                val thumbInfo = thumbnailList[(imgCount * start / duration).toInt()]
                val info = SortFileInfo(start, end, thumbInfo.bitmap)
                info.setDuration(end - start)
                JoinerWrapper.getInstance().sortFileInfoList.add(info)
            }
            adapter!!.setList(JoinerWrapper.getInstance().sortFileInfoList)
        }

        fun addFile(info: LocalFileInfo) {
            val fileInfo = SortFileInfo(info.filePath)
            JoinerWrapper.getInstance().sortFileInfoList.add(fileInfo)
            // Only the appended row is notified, at the new last index.
            adapter!!.notifyItemInserted(JoinerWrapper.getInstance().sortFileInfoList.size - 1)
        }

        /**
         * Split progress reaches the view only while it is still referenced. onComplete hands
         * straight over to joinFiles, whose events go to the listener installed by
         * setJoinerListener.
         */
        fun split() {
            val viewRef: WeakReference<SortView>? = this.viewRef
            viewRef?.get()?.showLoading()
            JoinerWrapper.getInstance()
                .setSplitProgressListener(object : JoinerWrapper.SplitProgressListener {
                    override fun onProgress(progress: Float, fileIndex: Int, fileCount: Int) {
                        val viewRef = this@SortPresenter.viewRef
                        viewRef?.get()?.onSplitProgress(progress, fileIndex, fileCount)
                    }

                    override fun onComplete(fileCount: Int) {
                        JoinerWrapper.getInstance().joinFiles()
                    }
                })
            // A failed split is also reported to the joiner listener, so it is set before splitting.
            setJoinerListener()
            JoinerWrapper.getInstance().splitFiles()
        }

        private fun setJoinerListener() {
            JoinerWrapper.getInstance()
                .setVideoJoinerListener(object : TXVideoJoiner.TXVideoJoinerListener {
                    override fun onJoinProgress(progress: Float) {
                        val viewRef = this@SortPresenter.viewRef
                        viewRef?.get()?.onJoinProgress(progress)
                    }

                    override fun onJoinComplete(result: TXVideoEditConstants.TXJoinerResult) {
                        // A nonzero code ends the chain here with a toast, and the editor is left
                        // as it was.
                        if (result.retCode != 0) {
                            ToastHelper.toast("合成失败")
                            return
                        }
                        // The editor is released before it is pointed at the joiner's outPath, and
                        // only then is it preprocessed.
                        EditorWrapper.getInstance().release()
                        EditorWrapper.getInstance()
                            .setVideoPath(JoinerWrapper.getInstance().outPath)
                        process()
                    }
                })
        }

        private fun process() {
            EditorWrapper.getInstance().preProcess(object : TXVideoEditer.TXVideoProcessListener {
                override fun onProcessProgress(progress: Float) {
                    val viewRef = this@SortPresenter.viewRef
                    viewRef?.get()?.onProcessProgress(progress)
                }

                override fun onProcessComplete(result: TXVideoEditConstants.TXGenerateResult) {
                    // Only a zero code closes the screen; any other code shows a toast and leaves
                    // the view open.
                    if (result.retCode == 0) {
                        quit()
                    } else {
                        ToastHelper.toast("预处理失败")
                    }
                }
            })
        }

        private fun quit() {
            // SortEvent is posted before the view is asked to quit, so subscribers hear of it even
            // when the view reference is already cleared.
            EventBus.getDefault().post(SortEvent())
            val viewRef = this.viewRef
            viewRef?.get()?.quit()
        }

        init {
            // Constructing a presenter is enough to wire it to its view, because this assigns the
            // view's presenter.
            view.presenter = this
            viewRef = WeakReference(view)
        }
    }
}
