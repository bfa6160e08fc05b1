package com.pelvavo.ishow.ui.shot.front.upload

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.PermissionHelper
import com.pelvavo.ishow.bean.LocalFileInfo
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.manager.LocalFileHelper
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.shot.ShotActivity
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper
import com.pelvavo.ishow.ui.shot.front.FrontFragment
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.ToastHelper
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.ugc.TXVideoEditConstants
import com.tencent.ugc.TXVideoEditer

import kotlinx.android.synthetic.main.frag_upload.*

import java.util.ArrayList

/**
 * Lets the user pick a local video from a four-column grid, preview it in a TXVodPlayer, and
 * preprocess it through EditorWrapper before handing off to ShotActivity's edit screen; the
 * visibility of iv_play doubles as the play/pause state flag.
 */
class UploadFragment : BackPressedFragment() {

    private val TAG = "UploadFragment"

    /**
     * Created in onViewCreated; until fetchLocalVideos finishes its background lookup, the grid
     * has no list.
     */
    private var adapter: LocalVideoAdapter? = null
    /**
     * Set from outside; it is used only to turn paging on or off while the loading overlay is
     * shown, and a null value skips that step.
     */
    var frontFrag: FrontFragment? = null

    /**
     * Stays null until initVideoView runs, so the play helpers' safe calls do nothing before the
     * view exists.
     */
    private var vodPlayer: TXVodPlayer? = null

    // 最终待上传的文件信息
    private var localFileInfo: LocalFileInfo? = null

    /**
     * Dispatches player events: 2003 and 2004 hide the play button, 2006 and 2013 call resume,
     * 2005 and 2009 are ignored, and any other negative code goes to onPlayError.
     */
    private val vodPlayListener: ITXVodPlayListener = object : ITXVodPlayListener {
        override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
            when (event) {
                2003 -> hidePlayButton()
                2004 -> {
                    hidePlayButton()
                }
                2006 -> resumePlay()
                2013 -> resumePlay()
                // 忽略进度与分辨率变化事件
                2005, 2009 -> {
                }
                else -> {
                    // 失败提示
                    if (event < 0) {
                        onPlayError(event)
                    }
                }
            }
        }

        override fun onNetStatus(txVodPlayer: TXVodPlayer, bundle: Bundle) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_upload, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 顶部留出状态栏高度
        val layout_top = requireView().findViewById<ConstraintLayout>(R.id.layout_top)
        // The top bar is padded down by the status bar height; context!! throws if the fragment is
        // detached here.
        layout_top.setPadding(0, DisplayUtils.getStatusBarHeightPx(context!!), 0, 0)

        // 返回
        iv_back.setOnClickListener {
            activity?.finish()
        }

        // 视频列表
        rv_videos.layoutManager = GridLayoutManager(context, 4)
        adapter = LocalVideoAdapter()
        rv_videos.adapter = adapter

        // Without read permission, nothing is requested here and the grid simply stays empty.
        if (PermissionHelper.hasPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            fetchLocalVideos()
        }

        // The player is built before init wires the selection and tap listeners that drive it.
        initVideoView()

        init()
    }

    override fun onResume() {
        super.onResume()
        // An INVISIBLE play icon means the video was playing when the pause happened, so playback
        // resumes only in that case and only while the page is visible.
        if (userVisibleHint && iv_play.visibility == View.INVISIBLE) {
            resumePlay()
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlay()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is stopped before video_view is destroyed, since video_view is the player's
        // render target.
        stopPlay()
        video_view.onDestroy()
    }

    /**
     * This can be called before onViewCreated; vodPlayer is still null then, so the resume or
     * pause call does nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        when {
            isVisibleToUser -> resumePlay()
            else -> pausePlay()
        }
    }

    private fun init() {
        adapter?.listener = object : LocalVideoAdapter.OnVideoSelectListener {
            override fun onVideoSelect(info: LocalFileInfo) {
                // The choice is stored so upload() has a file; until then upload() only shows a
                // toast.
                localFileInfo = info

                // 隐藏默认封面
                val iv = requireView().findViewById<ImageView>(R.id.iv_no_video_selected)
                iv.visibility = View.GONE

                // 播放并显示
                vodPlayer?.startPlay(info.filePath)
            }
        }
        // Each tap toggles both playback and the icon, keeping iv_play's visibility in step with
        // the player state that onResume checks.
        video_view.setOnClickListener {
            if (iv_play.visibility == View.INVISIBLE) {
                pausePlay()
                iv_play.visibility = View.VISIBLE
            } else {
                resumePlay()
                iv_play.visibility = View.INVISIBLE
            }
        }
        tv_ok.setOnClickListener {
            upload()
        }

        // 拦截加载浮层上的点击
        loading_view.setOnClickListener { }
    }

    /**
     * 开始上传
     */
    private fun upload() {
        // 准备数据
        localFileInfo ?: run { ToastHelper.toast("请选择视频!"); return }

        // 浮层显示
        showLoading(true)

        // 视频预处理
        EditorWrapper.getInstance().videoPath = localFileInfo?.filePath
        // videoPath must be assigned first, because preProcess works on whatever path
        // EditorWrapper holds.
        EditorWrapper.getInstance().preProcess(object : TXVideoEditer.TXVideoProcessListener {
            override fun onProcessComplete(result: TXVideoEditConstants.TXGenerateResult?) {
                showLoading(false)
                // A null result or any nonzero retCode counts as failure and the user stays on
                // this page; retCode 0 switches ShotActivity to the editor.
                if (result != null && result.retCode == 0) {
                    // 跳转编辑页面
                    (activity as ShotActivity).showEdit()
                } else {
                    ToastHelper.toast("视频预处理失败!")
                }
            }

            override fun onProcessProgress(progress: Float) {
                // The overlay shows the progress value reported by preProcess; showLoading(false)
                // sets it back to zero.
                loading_view.setProgress(progress)
            }
        })

    }

    private fun log(info: String) {
        LLog.d(TAG, info)
    }

    /**
     * 查找所有本地视频
     */
    private fun fetchLocalVideos() {
        // The file scan runs on the file thread so it does not block the UI.
        ThreadManager.getFileThreadHandler().post {
            val fileInfos = LocalFileHelper.getInstance().findAllVideo()
            bind(fileInfos)
        }
    }

    /**
     * 绑定到UI
     */
    private fun bind(list: ArrayList<LocalFileInfo>) {
        // The result is posted to the main handler, because the adapter must be changed on the UI
        // thread.
        ThreadManager.getMainHandler().post { adapter?.list = list }
    }

    override fun onBackPressed(): Boolean {
        // While preprocessing is shown, leaving needs a confirmation dialog; otherwise the
        // activity finishes at once.
        if (loading_view.visibility == View.VISIBLE) {
            AlertDialog.Builder(context)
                .setTitle(getString(R.string.cancel_record))
                .setCancelable(false)
                .setMessage("是否放弃当前视频的上传？")
                .setPositiveButton("放弃上传", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        activity!!.finish()
                    }
                })
                .setNegativeButton("取消") { di, _ -> di.dismiss() }
                .create()
                .show()
        } else {
            activity?.finish()
        }
        // Returns true in both branches, whether the dialog was shown or the activity finished.
        return true
    }

    private fun initVideoView() {
        // 设置播放配置
        val config = TXVodPlayConfig()
        val sdcardDir = Environment.getExternalStorageDirectory()
        // Cache files go under the external storage root.
        config.setCacheFolderPath("${sdcardDir.path}/.binshuicache/.nomedia/local")
        config.setMaxCacheItems(0) // 不缓存任何视频
        vodPlayer = TXVodPlayer(context)
        vodPlayer!!.setRenderRotation(0)
        vodPlayer!!.setRenderMode(1)
        vodPlayer!!.setVodListener(vodPlayListener)
        vodPlayer!!.setConfig(config)
        // With autoplay off, playback after startPlay depends on the resume calls made from the
        // listener and from visibility changes.
        vodPlayer!!.setAutoPlay(false)
        vodPlayer!!.setPlayerView(video_view)
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            // Preview playback is paused while preprocessing runs, and paging is locked so the
            // user cannot swipe away.
            pausePlay()
            loading_view.visibility = View.VISIBLE

            // 禁止滑动
            frontFrag?.enableScroll(false)
        } else {
            loading_view.visibility = View.GONE
            // The progress is cleared so the next upload's overlay starts from 0.
            loading_view.setProgress(0F)

            // 取消禁止滑动
            frontFrag?.enableScroll(true)
        }
    }

    private fun hidePlayButton() {
        iv_play.visibility = View.INVISIBLE
    }

    private fun resumePlay() {
        vodPlayer?.apply { resume() }
    }

    private fun pausePlay() {
        vodPlayer?.apply { pause() }
    }

    private fun stopPlay() {
        // Passing true to stopPlay also clears the last frame from the view.
        vodPlayer?.apply { stopPlay(true) }
    }

    // ======== 事件回调 ======== //

    /**
     * 播放出错
     */
    private fun onPlayError(event: Int) {
        // Known negative codes map to specific messages; any other negative code, for example
        // -2400, falls through to the generic "播放失败" message.
        val text: String = when (event) {
            -2301 -> "网络中断"
            -2303 -> "文件不存在"
            -2305 -> "HLS解密key获取失败"
            -2302 -> "获取加速拉流地址失败"
            -2304 -> "h265解码失败"
            -2306 -> "获取点播文件信息失败"
            else -> "播放失败"
        }
        ToastHelper.toast(text)
    }
}
