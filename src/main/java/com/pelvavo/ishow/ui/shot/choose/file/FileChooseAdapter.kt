/*
 * Shows local files as a grid of cover thumbnails, with a duration label for videos, and keeps a
 * single selection by flipping isSelected on the entries. The list it holds is the same instance
 * the presenter loaded. The flags set on tap are therefore what the presenter's choose reads to
 * find the picked file. Rows appear only after the list is posted to the main thread.
 */
package com.pelvavo.ishow.ui.shot.choose.file

import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.bean.LocalFileInfo
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.TimeUtil

import java.io.File

/**
 * 文件选择
 */
class FileChooseAdapter : RecyclerView.Adapter<FileChooseAdapter.ViewHolder>() {
    /**
     * Null until the first main-thread post; getItemCount then reports zero, so no bind reaches
     * the !! below.
     */
    private var fileInfoList: List<LocalFileInfo>? = null
    /**
     * 0 shows each item's duration; any other value hides the duration label. The fragment sets it
     * from its arguments before attaching the adapter.
     */
    var type: Int = 0

    /**
     * The presenter calls this from the file thread, so the list is swapped and the refresh is
     * done on the main handler, where the RecyclerView reads the list.
     */
    fun setFileInfoList(fileInfoList: List<LocalFileInfo>) {
        ThreadManager.getMainHandler().post {
            this.fileInfoList = fileInfoList
            notifyDataSetChanged()

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.new_item_video_choose, parent, false))
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = fileInfoList!![position]
        ImageHelper.bindImage(holder.imgCover, Uri.fromFile(File(info.filePath)))
        if (type == 0) {//视频
            holder.tvDuration.text = TimeUtil.millsecondToMinuteSecond(info.duration)
        } else {
            holder.tvDuration.visibility = View.GONE
        }
        Log.d(TAG, "onBindViewHolder: sel="+info.isSelected)
        if (info.isSelected) {
            holder.imgSelectStatus.visibility = View.VISIBLE
        }else{
            holder.imgSelectStatus.visibility = View.GONE
        }
        // The old flag is read before every entry is cleared, so tapping the selected item leaves
        // none selected and tapping another moves the mark. Example: with A selected, tapping B
        // leaves only B selected, and tapping B again leaves none.
        holder.itemView.setOnClickListener {
            val select = info.isSelected
            clearSelectStatus()
            info.isSelected = !select
            //更新界面
            notifyDataSetChanged()
        }
    }

    private fun clearSelectStatus() {
        for (info in fileInfoList!!) {
            info.isSelected = false
        }
    }


    /**
     * Zero rows until the list given to setFileInfoList is set on the main thread.
     */
    override fun getItemCount(): Int {
        return if (fileInfoList != null) fileInfoList!!.size else 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgCover: ImageView = itemView.findViewById(R.id.img_cover)
        //时间
        var tvDuration: TextView = itemView.findViewById(R.id.tv_duration)
        //选择状态
        var imgSelectStatus: ImageView = itemView.findViewById(R.id.img_select_status)
        var tvSelectSeq: TextView = itemView.findViewById(R.id.tv_select_seq)
    }

    companion object {
        private var TAG = "FileChooseAdapter"
    }
}
