/*
 * Shows one feed video in a view that wraps a TXVodPlayer. bindVideoInfo fills the overlay from a
 * VideoBean, builds a new player and wires the click handlers; after that the host drives playback
 * through startPlay, startPlayAndPause, resumePlay, pausePlay and stopPlay. Player callbacks
 * arrive in vodPlayListener, which reads the shared needPause and playFailed flags to decide
 * whether to hold the first frame paused and whether a later tap must restart or resume. Progress
 * events keep durationMs and currentPlayTime current; these feed the seek bar and the watch-time
 * and ad statistics sent when playback ends or stops.
 */
package com.pelvavo.ishow.ui.play

import android.animation.Animator
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.bean.play.PlayerInfo
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.analytics.AnalyticManager
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.repository.manager.FollowManager
import com.pelvavo.ishow.repository.manager.LikeHelper
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.manager.RepoAd
import com.pelvavo.ishow.repository.network.request.AdStatRequest
import com.pelvavo.ishow.repository.network.request.stat.StatVideoRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.ui.comment.CommentFragment
import com.pelvavo.ishow.ui.main.DoSlideEvent
import com.pelvavo.ishow.ui.main.MainActivity
import com.pelvavo.ishow.ui.main.home.video.PlayEvent
import com.pelvavo.ishow.ui.main.home.video.optimize.VideoNotPlayManager
import com.pelvavo.ishow.ui.play.horizontal.HorizontalPlayActivity
import com.pelvavo.ishow.ui.play.widget.PlaySeekBar
import com.pelvavo.ishow.ui.share.ShareFragment
import com.pelvavo.ishow.ui.share.ShareUtil
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.Router
import com.pelvavo.ishow.util.TimeUtil
import com.pelvavo.ishow.util.ToastHelper
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import android.os.Bundle
import android.os.Build
import com.pelvavo.ishow.ui.main.home.video.cache.VodCacheManager

class PlayView : ConstraintLayout {
    /**
     * Copied into playerInfo.pos when the player is built, and sent with every
     * HideOrShowOfPlayViewEvent so listeners can tell which item changed; -1 until the host
     * assigns it.
     */
    var position = -1 // index in list
    var videoBean: VideoBean? = null
        private set
    var playerInfo: PlayerInfo? = null
        private set
    private var rotateAnimation: RotateAnimation? = null
    private var title: String? = null
    /**
     * -1 means unknown. bindVideoInfo resets it so that the next progress event reads the duration
     * again and decides again whether the seek bar is shown.
     */
    var durationMs = -1 // video duration
    /**
     * Written from each progress event as whole seconds (30500 ms gives 30). stopPlay, clickPlay
     * and statExposure report it.
     */
    var currentPlayTime: Long = 0 // current playing time in seconds
    /**
     * Set by the listener after a negative (error) event. doPlayOrPause then calls startPlay
     * instead of resumePlay, because a failed player has nothing to resume.
     */
    @Volatile
    var playFailed = false // video play begin failed
    /**
     * Read on the player's callback path. The first-frame and play-begin events pause the player
     * and clear this flag when it is set; the prepared event skips the automatic resume while it
     * is set.
     */
    @Volatile
    var needPause = false // pause as soon as the first frame arrives
    /**
     * Threshold in milliseconds: a video longer than 60000 ms shows the seek bar and has its
     * progress pushed to it; shorter ones keep the bar invisible.
     */
    val LONG_VIDEO_DURATION_MS = 60 * 1000 // 时长大于1分钟的视频会显示进度条

    /**
     * Returns the bound video's title, or the literal "---null" when no video is bound or it has
     * no title.
     */
    fun getTitle(): String {
        return if (videoBean != null && videoBean!!.title != null) {
            videoBean!!.title!!
        } else "---null"
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * The tag carries the video id and title so that log lines from several PlayView instances in
     * one list can be told apart.
     */
    internal fun log(desc: String) {
        LLog.d("PlayView_WYX_" + videoBean?.videoIdCode + " +_" + videoBean?.title, desc + "\n")
    }

    /**
     * True only when the activity holding this view is the one ShowApplication records as top and
     * DisplayUtils reports the app in the foreground. The player callbacks use it to pause videos
     * that start while nobody can see them.
     */
    internal val isShownToUser: Boolean
        get() {
            return ShowApplication.refTopActivity.get() == context && DisplayUtils.isForeground(context)
        }
    private val page: String
        get() = AnalyticsUtil.PAGE_MAIN

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * Inflates the layout before anything calls findViewById, and subscribes to EventBus at once
     * so follow events reach the view even before it is attached.
     */
    private fun init() {
        inflate(context, R.layout.view_play, this)
        EventBus.getDefault().register(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering twice would make EventBus throw, so the view only registers again after a
        // detach has unregistered it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Only tears down the render view; the player object held in playerInfo is left as it is.
     */
    fun release() {
        findViewById<TXCloudVideoView>(R.id.video_view).onDestroy()
    }

    @Subscribe
    fun onFollowEvent(event: FollowEvent) {
        // Compares with the bound video's uploader, so every PlayView showing the same user
        // updates, including the one whose follow request posted the event.
        if (event.userIdCode == videoBean?.userIdCode) { // might be null
            videoBean?.hasFollowed = event.hasFollowed
            setFollowStyle()
        }
    }

    /**
     * Order matters: the video must be stored first because every later step reads videoBean, and
     * initPlayerInfo needs its play URL. The click handlers are wired last, when all views and the
     * player exist.
     */
    fun bindVideoInfo(videoBean: VideoBean) {
        this.videoBean = videoBean
        durationMs = -1
        initStyle()
        bindBasicInfo()
        initPlayerInfo()
        initClick()
    }

    /**
     * Same effect as onFollowEvent, for callers that pass the event directly; it returns early on
     * a null event or a null user id, and needs a bound video.
     */
    fun updateFollowStatus(event: FollowEvent?) {
        // check null
        if (event?.userIdCode == null) {
            return
        }
        if (event.userIdCode == videoBean!!.userIdCode) {
            videoBean!!.hasFollowed = event.hasFollowed
            setFollowStyle()
        }
    }

    /**
     * Fills the overlay texts and images from videoBean and does nothing if none is bound. It also
     * hides the play button and the not-Wi-Fi hint left over from a previous binding.
     */
    fun bindBasicInfo() {
        hidePlayButton()
        videoBean?.let { video ->
            if (TextUtils.isEmpty(video.videoPlayUrl)) {
                hideCover()
                findViewById<LinearLayout>(R.id.ll_deleted).visibility = View.VISIBLE
            } else {
                showCover()
                findViewById<LinearLayout>(R.id.ll_deleted).visibility = View.GONE
            }
            if (video.videoFirstFrameCover != null) {
                ImageHelper.bindCover(
                    findViewById(R.id.iv_cover),
                    video.videoFirstFrameCover!!
                )
            }
            findViewById<TextView>(R.id.tv_nickname).text = "@" + video.userNickname
            // The dash only appears when both parts are present, e.g. crew "A" and announcement
            // "B" give "A-B".
            val divider =
                if (!TextUtils.isEmpty(video.filmCrewName) && !TextUtils.isEmpty(video.announceTitle)) "-" else ""
            findViewById<TextView>(R.id.tv_announce).text =
                video.filmCrewName + divider + video.announceTitle
            findViewById<TextView>(R.id.tv_desc).text = video.title
            ImageHelper.bindImage(
                findViewById<CircleImageView>(R.id.iv_avatar),
                video.userAvatar,
                R.drawable.avatar_default
            )
            ImageHelper.bindImage(
                findViewById(R.id.btn_like),
                if (video.hasLiked) R.drawable.btn_liked else R.drawable.btn_like
            )
            // Compares the logged-in user with the uploader; on your own video both follow icons
            // are hidden and setFollowStyle is not called.
            if (LoginManager.getInstance().userIdCode == video.userIdCode) { // 自己不能关注自己
                findViewById<ImageView>(R.id.iv_follow).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_follow_add).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.btn_follow).visibility = View.VISIBLE
                (findViewById<ImageView>(R.id.iv_follow)).visibility = View.VISIBLE
                setFollowStyle()
            }
            findViewById<TextView>(R.id.tv_like).text = "" + video.likeNum
            findViewById<TextView>(R.id.tv_comment).text = "" + video.commentNum
        }
    }

    /**
     * Resets per-binding chrome: the full-screen button stays hidden until a landscape resolution
     * event arrives, and the seek bar stays invisible until the duration is known. Ad videos
     * (adFlag 1) show the ad overlays and hide the right-hand action column; other videos hide the
     * ad overlays and show the info layer.
     */
    private fun initStyle() {
        findViewById<ConstraintLayout>(R.id.cl_fullscreen).visibility = View.GONE
        findViewById<PlaySeekBar>(R.id.sb_video).visibility = View.INVISIBLE
        videoBean?.let {
            if (it.adFlag == 1) {
                findViewById<ConstraintLayout>(R.id.cl_ad_fullscreen).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_ad).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_right).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.cl_ad_fullscreen).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_ad).visibility = View.GONE
                showPlayInfo()
            }
        }
    }

    /**
     * Showing the hint also shows the play button so the user can start playback by hand; hiding
     * it leaves the play button as it is.
     */
    fun showNotWifiHint(show: Boolean) {
        findViewById<TextView>(R.id.tv_not_wifi).visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            findViewById<ImageView>(R.id.btn_play).visibility = View.VISIBLE
        }
    }

    /**
     * Needs a bound video. When already followed, both icons are hidden; otherwise the follow
     * background and the plus icon are shown.
     */
    private fun setFollowStyle() {
        if (videoBean!!.hasFollowed) { // 已关注
            findViewById<ImageView>(R.id.iv_follow).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_follow_add).visibility = View.GONE
        } else {
            (findViewById<ImageView>(R.id.iv_follow)).visibility = View.VISIBLE
            (findViewById<ImageView>(R.id.iv_follow)).setImageResource(R.drawable.follow_bg)
            (findViewById<ImageView>(R.id.iv_follow_add)).visibility = View.VISIBLE
        }
    }

    /**
     * Also hides the not-Wi-Fi hint, since the two are only useful together before playback
     * starts.
     */
    fun hidePlayButton() {
        findViewById<ImageView>(R.id.btn_play).apply {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_not_wifi).apply {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
            }
        }
    }

    private fun showPlayButton() {
        findViewById<ImageView>(R.id.btn_play).apply {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called on resolution change. Only landscape sources (width greater than height) get the
     * full-screen button, pushed down by half the screen width plus half the screen height; on a
     * 1080 x 1920 screen that is 540 + 960 = 1500 px.
     */
    internal fun setFullScreenPlayButtonStyle(w: Int, h: Int) {
        if (w > h) { // 视频呈横屏状态
            findViewById<ConstraintLayout>(R.id.cl_fullscreen).visibility = View.VISIBLE
            // 全屏播放按钮距离顶部的间距
            val topMargin = DisplayUtils.getScreenWidthPx(context) / 2 + DisplayUtils.getScreenHeightPx(context) / 2
            val lp = findViewById<ConstraintLayout>(R.id.cl_fullscreen).layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = topMargin
        } else {
            findViewById<ConstraintLayout>(R.id.cl_fullscreen).visibility = View.GONE
        }
    }

    /**
     * Its handleMessage hides the info layer, but hidePlayInfoDelayed posts a Runnable to it. The
     * handler mainly serves as a queue that removeCallbacksAndMessages(null) can clear.
     */
    private val hidePlayInfoHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            hidePlayInfo()
        }
    }

    /**
     * Clears any pending hide first, so repeated calls restart the 5000 ms countdown instead of
     * stacking hides.
     */
    fun hidePlayInfoDelayed() {
        hidePlayInfoHandler.removeCallbacksAndMessages(null)
        hidePlayInfoHandler.postDelayed({
            hidePlayInfo()
        }, 5000)
    }

    /**
     * The event tells subscribers the overlay of the item at position is now hidden; showPlayInfo
     * posts the matching true event.
     */
    internal fun hidePlayInfo() {
        setPlayInfoVisibility(View.GONE)
        EventBus.getDefault().post(HideOrShowOfPlayViewEvent(false, position))
    }

    fun showPlayInfo() {
        setPlayInfoVisibility(View.VISIBLE)
        EventBus.getDefault().post(HideOrShowOfPlayViewEvent(true, position))
    }

    /**
     * The left info column's visibility is also what the video view's tap handler reads to decide
     * whether a tap reveals the overlay or toggles playback.
     */
    private fun setPlayInfoVisibility(visibility: Int) {
        findViewById<View>(R.id.view_shade_top).visibility = visibility
        findViewById<View>(R.id.view_shade_bottom).visibility = visibility
        findViewById<ConstraintLayout>(R.id.cl_right).visibility = visibility
        findViewById<ConstraintLayout>(R.id.cl_left).visibility = visibility
    }

    /**
     * Needs a bound video; a video without a play URL keeps its cover hidden so the deleted notice
     * stays visible.
     */
    fun showCover() {
        if (TextUtils.isEmpty(videoBean!!.videoPlayUrl)) {
            return
        }
        (findViewById<ImageView>(R.id.iv_cover)).apply {
            if (visibility != View.VISIBLE) { // only set when not visible yet
                visibility = View.VISIBLE
            }
        }
    }

    fun hideCover() {
        (findViewById<ImageView>(R.id.iv_cover)).apply {
            if (visibility != View.GONE) { // only set when not gone yet
                visibility = View.GONE
            }
        }
    }

    private fun showProgressTime(show: Boolean) {
        findViewById<TextView>(R.id.tv_progress_time).visibility = if (show) View.VISIBLE else View.GONE
    }

    @Volatile
    private var showLoadingDelay = false
    /**
     * Sets a flag and checks it after 2000 ms, so loading only appears if hideLoading has not
     * cleared the flag in the meantime; short stalls never show the spinner.
     */
    private fun showLoadingDelayed() {
        showLoadingDelay = true
        ThreadManager.getMainHandler().postDelayed(object : Runnable {
            override fun run() {
                if (showLoadingDelay) {
                    showLoading()
                }
            }
        }, 2000)
    }

    /**
     * The rotation is built lazily once and reused: a full turn every 1200 ms around the view's
     * centre, repeating until cancelled.
     */
    private fun showLoading() {
        if (rotateAnimation == null) {
            rotateAnimation =
                RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation!!.interpolator = LinearInterpolator()
            rotateAnimation!!.duration = 1200
            rotateAnimation!!.repeatCount = Animation.INFINITE
        }
        findViewById<ImageView>(R.id.iv_loading).animation = rotateAnimation
        rotateAnimation!!.start()
        findViewById<ImageView>(R.id.iv_loading).visibility = View.VISIBLE
    }

    /**
     * Clearing the flag cancels any pending delayed show; the animation is only cancelled when the
     * spinner is actually visible.
     */
    internal fun hideLoading() {
        showLoadingDelay = false
        (findViewById<ImageView>(R.id.iv_loading)).apply {
            if (visibility == View.VISIBLE) {
                visibility = View.GONE
                if (rotateAnimation != null) {
                    rotateAnimation!!.cancel()
                }
            }
        }
    }

    /**
     * The player is built with autoplay off, so startPlay only loads the URL; the prepared event
     * then calls resumePlay because needPause is false here. Nothing happens if no player has been
     * built.
     */
    fun startPlay() {
        log("startPlay()")
        needPause = false
        hideLoading()
        playFailed = false
        playerInfo?.let {
            val player = it.txVodPlayer
            player?.let {
                it.startPlay(playerInfo!!.playUrl)
                keepScreenOn = true
                // Playback has begun, so the video is removed from VideoNotPlayManager's list
                // under its tab type, or 2 when that is null.
                removeFromNotPlayList()
            }
        }
    }

    /**
     * Loads the video but holds it on the first frame: needPause is set before startPlay, so the
     * prepared event skips resuming and the first I-frame event pauses the player and clears the
     * flag.
     */
    fun startPlayAndPause() {
        log("startPlayAndPause()")
        hideLoading()
        playFailed = false
        playerInfo?.let {
            val player = it.txVodPlayer
            player?.let {
                needPause = true
                it.startPlay(playerInfo!!.playUrl)
                keepScreenOn = true
                removeFromNotPlayList()
            }
        }
    }

    private fun removeFromNotPlayList() {
        videoBean?.let {
            if (it.videoIdCode != null) {
                VideoNotPlayManager.getInstance().removeVideo(it.videoIdCode!!, it.vodTabType ?: 2)
            }
        }
    }

    /**
     * Clears both flags so a pending pause from an earlier pausePlay does not fire. A video
     * without a play URL returns before the player is touched or any event is posted.
     */
    fun resumePlay() {
        log("resumePlay()===")
        needPause = false
        playFailed = false
        if (TextUtils.isEmpty(videoBean?.videoPlayUrl)) {
            return
        }
        playerInfo?.let {
            // The spinner appears only if neither the first frame nor a progress event hides it
            // within 2000 ms.
            showLoadingDelayed()
            findViewById<TXCloudVideoView>(R.id.video_view)?.onResume()
            val player = it.txVodPlayer
            player?.let {
                it.resume()
                keepScreenOn = true
            }
        }

        // Inside MainActivity the uploader's id, avatar, nickname and ad flag are posted so the
        // host can follow the video now playing.
        if (context is MainActivity) {
            videoBean?.let {
                EventBus.getDefault().post(
                    PlayEvent(
                        it.userIdCode,
                        it.userAvatar,
                        it.userNickname,
                        it.adFlag == 1
                    )
                )
            }
        }
    }

    /**
     * needPause is set even when there is no player, so a first-frame or begin event that arrives
     * later pauses playback rather than letting it run.
     */
    fun pausePlay() {
        log("pausePlay()")
        needPause = true
        playerInfo?.let {
            val player = it.txVodPlayer
            player?.let {
                findViewById<TXCloudVideoView>(R.id.video_view)?.onPause()
                playerInfo!!.txVodPlayer!!.pause()
            }
        }
    }

    /**
     * Reports the seconds watched before stopping; statVideo ignores 0, so a video stopped before
     * its first progress event sends nothing.
     */
    fun stopPlay() {
        log("stopPlay()  current$currentPlayTime")
        statVideo(currentPlayTime.toInt())
        playerInfo?.let {
            val player = it.txVodPlayer
            player?.let {
                // Ad exposure is only counted when an ad video was really playing at the moment it
                // is stopped.
                if (player.isPlaying) {
                    videoBean?.let { video ->
                        if (video.adFlag == 1) {
                            statExposure()
                        }
                    }
                }
                player.stopPlay(true)
                keepScreenOn = false
            }
        }
    }

    /**
     * Builds a new player for every binding, wired to this view's render surface and listener,
     * with autoplay off so playback waits for an explicit start. The URL and position are stored
     * in playerInfo for the play methods.
     */
    private fun initPlayerInfo() {

        val vodPlayConfig = TXVodPlayConfig()
        // 设置缓存文件目录
        val externalPath = Environment.getExternalStorageDirectory()
        // The player is told to keep at most 20 cached items in this folder under external
        // storage.
        vodPlayConfig.setCacheFolderPath("${externalPath.path}/.binshuicache/.nomedia")
        vodPlayConfig.setMaxCacheItems(20)

        val player = TXVodPlayer(context)
        player.setRenderRotation(0)
        player.setRenderMode(1)
        player.setVodListener(vodPlayListener)
        player.setConfig(vodPlayConfig)
        player.setAutoPlay(false)
        player.setPlayerView(findViewById<TXCloudVideoView>(R.id.video_view))

        playerInfo = PlayerInfo()
        playerInfo!!.txVodPlayer = player
        playerInfo!!.playUrl = videoBean!!.videoPlayUrl
        playerInfo!!.pos = position
        playerInfo!!.videoView = findViewById<TXCloudVideoView>(R.id.video_view)
    }

    /**
     * Stopping first records the watch time; the cover and play button then come back so a tap can
     * retry. The negative code picks one of the shown messages, and any other code falls back to
     * the generic one.
     */
    internal fun onPlayError(event: Int) {
        log("onPlayError event=$event")
        val msg = when (event) {
            -2306 -> "获取点播文件信息失败"
            -2305 -> "HLS解密key获取失败"
            -2304 -> "h265解码失败"
            -2303 -> "文件不存在"
            -2302 -> "获取加速拉流地址失败"
            -2301 -> "网络中断"
            else -> "播放失败"
        }
        stopPlay()
        hideLoading()
        showCover()
        showPlayButton()
        ToastHelper.toast("event:$event, $msg")
    }

    /**
     * Receives the player's events; the meaning of each handled code is given beside it. These
     * handlers share needPause, playFailed, durationMs, currentPlayTime and playerInfo with the
     * play methods above.
     */
    private val vodPlayListener: ITXVodPlayListener = object : ITXVodPlayListener {
        override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
            when (event) {
                2009 -> { // 分辨率改变
                    player.setRenderMode(1)
                    val w = param.getInt("EVT_PARAM1")
                    val h = param.getInt("EVT_PARAM2")
                    setFullScreenPlayButtonStyle(w, h)
                }
                2013 -> { // 准备完成
                    log("onPlayEvent()  prepared----")
                    // startPlayAndPause leaves needPause set, so this prepared event does not
                    // resume; the first I-frame event then pauses the player.
                    if (!needPause) {
                        log("onPlayEvent()  prepared resume----")
                        resumePlay()
                    }
                }
                2003 -> { // 首个 I 帧
                    log("onPlayEvent()  i frame---- durationMs=$durationMs")
                    // isBegin tells the begin event that a frame is already on screen, so pausing
                    // or uncovering is only done once a frame exists.
                    playerInfo!!.isBegin = true
                    hideLoading()
                    hidePlayButton()
                    hideCover()
                    if (needPause) {
                        needPause = false
                        player.pause()
                        log("onPlayEvent()  i frame---  pause()1")
                    }
                    // double check
                    if (!isShownToUser) {
                        player.pause()
                        log("onPlayEvent()  i frame---  pause()2")
                    }
                }
                2004 -> { // 开始播放
                    log("onPlayEvent()  begin---- durationMs=$durationMs")
                    // The duration read here is replaced if the progress event later finds it not
                    // positive.
                    durationMs = param.getInt("EVT_PLAY_DURATION_MS")
                    hidePlayButton()
                    hideLoading()

                    if (playerInfo!!.isBegin) {
                        if (needPause) {
                            needPause = false
                            player.pause()
                            log("   PLAY_EVT_PLAY_BEGIN pause()")
                        } else {
                            hideCover()
                        }
                    }

                    // double check
                    if (!isShownToUser) {
                        player.pause()
                    }

                    // Adds the video to VodCacheManager once it has actually begun playing.
                    VodCacheManager.getInstance().addVideo(videoBean!!)
                }
                2005 -> { // 播放进度
                    // Reads the duration once per binding. For example 45000 ms is not above the
                    // threshold, so the bar stays invisible; 120000 ms shows it.
                    if (durationMs <= 0) {
                        durationMs = param.getInt("EVT_PLAY_DURATION_MS")
                        if (durationMs > LONG_VIDEO_DURATION_MS) { // 时长大于1分钟的视频才显示进度条
                            findViewById<PlaySeekBar>(R.id.sb_video).visibility = View.VISIBLE
                        } else {
                            findViewById<PlaySeekBar>(R.id.sb_video).visibility = View.INVISIBLE
                        }
                    }
                    val time = param.getInt("EVT_PLAY_PROGRESS_MS")
                    if (durationMs > LONG_VIDEO_DURATION_MS) {
                        // Percentage of the whole: at 30000 ms into a 120000 ms video, 30000 * 100
                        // / 120000 = 25. Integer division rounds down.
                        val progress = (time * 100 / durationMs).toInt()
                        // The two-argument setProgress exists only from API 24; older devices set
                        // progress without animation.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            findViewById<PlaySeekBar>(R.id.sb_video).setProgress(progress, true)
                        } else {
                            findViewById<PlaySeekBar>(R.id.sb_video).setProgress(progress)
                        }
                    }
                    currentPlayTime = (time / 1000).toLong()

                    // Progress proves data is flowing, so a spinner shown by the delayed loader is
                    // removed here.
                    if ((findViewById<ImageView>(R.id.iv_loading)).visibility == View.VISIBLE) {
                        hideLoading()
                    }
                }
                2006 -> { // 播放结束
                    log("onPlayEvent()  end----")
                    // Counts the full duration in seconds as watched, then loops by resuming the
                    // same player.
                    statVideo(durationMs / 1000)
                    resumePlay() // 实现循环播放
                }
                else -> if (event < 0) {
                    onPlayError(event)
                    playFailed = true
                }
            }
        }

        override fun onNetStatus(txVodPlayer: TXVodPlayer, bundle: Bundle) {}
    }

    ///////////////////////////////////   statistic   //////////////////////////////////////////
    private fun clickAvatar() {
        if (videoBean != null) {
            val map = ArrayMap<String, String?>(2).apply {
                this["userID"] = videoBean!!.userIdCode
                this["videoID"] = videoBean!!.videoIdCode
            }
            clickAnalytics("portrait", map)
        }
    }

    private fun clickLike(like: Boolean) {
        if (videoBean != null) {
            val map = ArrayMap<String, String?>(3).apply {
                this["act"] = if (like) "1" else "0"
                this["userID"] = videoBean!!.userIdCode
                this["videoID"] = videoBean!!.videoIdCode
            }
            clickAnalytics("like", map)
        }
    }

    private fun clickComment() {
        if (videoBean != null) {
            val map = ArrayMap<String, String?>(2).apply {
                this["userID"] = videoBean!!.userIdCode
                this["videoID"] = videoBean!!.videoIdCode
            }
            clickAnalytics("comment", map)
        }
    }

    private fun clickShare() {
        if (videoBean != null) {
            val map = ArrayMap<String, String?>(2).apply {
                this["userID"] = videoBean!!.userIdCode
                this["videoID"] = videoBean!!.videoIdCode
            }
            clickAnalytics("share", map)
        }
    }

    private fun clickMusic() {
        if (videoBean != null) {
            val map = ArrayMap<String, String?>(3).apply {
                this["musicID"] = videoBean!!.musicIdCode
                this["userID"] = videoBean!!.userIdCode
                this["videoID"] = videoBean!!.videoIdCode
            }
            clickAnalytics("music", map)
        }
    }

    private fun clickAnnounce() {
        if (videoBean != null) {
            val map = ArrayMap<String, String?>(3).apply {
                this["announceID"] = videoBean!!.announceIdCode
                this["userID"] = videoBean!!.userIdCode
                this["videoID"] = videoBean!!.videoIdCode
            }
            clickAnalytics("announcement", map)
        }
    }

    /**
     * The current play time goes with the event as whole seconds, written as a string.
     */
    private fun clickPlay() {
        if (videoBean != null) {
            val map = ArrayMap<String, String?>(3).apply {
                this["playTime"] = "" + currentPlayTime
                this["userID"] = videoBean!!.userIdCode
                this["videoID"] = videoBean!!.videoIdCode
            }
            clickAnalytics("videoPlay", map)
        }
    }

    private fun clickSubscribe() {
        if (videoBean != null) {
            val map = ArrayMap<String, String?>(1).apply {
                this["userID"] = videoBean!!.userIdCode
            }
            clickAnalytics("subscribe", map)
        }
    }

    /**
     * page is always PAGE_MAIN, so every button from this view is reported under the main page.
     */
    private fun clickAnalytics(buttonId: String, map: Map<String, String?>) {
        AnalyticsUtil.onEvent(page, buttonId, map)
    }

    /**
     * A click is sent with type "2" and a play time of "0". A missing ad id is sent as an empty string.
     */
    private fun statClick() {
        videoBean?.let {
            val request = AdStatRequest(
                it.adIdCode ?: "",
                "0",
                2.toString()
            )
            RepoAd.getInstance().stat(request, null)
        }
    }

    /**
     * Exposure is type "1" and carries the seconds watched; unlike statClick it sends nothing when
     * the ad id is null.
     */
    private fun statExposure() {
        videoBean?.let {
            it.adIdCode?.let { adIdCode ->
                val request = AdStatRequest(
                    adIdCode,
                    currentPlayTime.toString(),
                    1.toString()
                )
                RepoAd.getInstance().stat(request, null)
            }
        }
    }

    /**
     * current is the number of seconds watched; zero or negative is dropped. The duration is sent
     * as whole seconds (125000 ms gives "125"), and a guest user is sent as an empty user id.
     */
    internal fun statVideo(current: Int) {
        if (current <= 0) {
            return
        }
        videoBean?.let {
            val request = StatVideoRequest()
            request.timestamp = System.currentTimeMillis()
            request.videoIdCode = it.videoIdCode
            request.userIdCode = LoginManager.getInstance().userIdCode ?: ""
            request.duration = (durationMs / 1000).toString()
            request.eventName = "videoPlay"
            request.playedTime = current
            request.uploaderIdCode = it.userIdCode
            AnalyticManager.getInstance().stat(request)
        }
    }

    /**
     * Wires every touch target once per binding. Several handlers use videoBean!! or cast context
     * to FragmentActivity, so they expect a bound video and an activity host.
     */
    private fun initClick() {
        // The full-screen ad overlay counts a click and opens the ad's link.
        findViewById<ConstraintLayout>(R.id.cl_ad_fullscreen).setOnClickListener {
            videoBean?.let {
                statClick()
                Router.goWeb(context, it.linkUrl)
            }
        }
        val doPlayListener = OnClickListener {
            doPlayOrPause()
        }
        findViewById<ImageView>(R.id.iv_cover).setOnClickListener(doPlayListener)
        findViewById<ImageView>(R.id.btn_play).setOnClickListener(doPlayListener)
        // The first tap on a hidden overlay only reveals it. With the overlay visible, a tap
        // restarts the 5000 ms auto-hide and toggles playback.
        findViewById<TXCloudVideoView>(R.id.video_view).setOnClickListener {
            if ((findViewById<ConstraintLayout>(R.id.cl_left)).visibility == View.GONE) { // 隐藏时，需要显示出来
                showPlayInfo()
            } else { // 显示时，点击切换播放/暂停
                hidePlayInfoHandler.removeCallbacksAndMessages(null)
                hidePlayInfoDelayed()
                doPlayOrPause()
            }
        }
        findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener { goUser() }
        findViewById<RelativeLayout>(R.id.btn_follow).setOnClickListener {
            follow()
            clickSubscribe()
        }
        val doLikeListener = OnClickListener { doLike() }
        findViewById<ImageView>(R.id.btn_like).setOnClickListener(doLikeListener)
        findViewById<TextView>(R.id.tv_like).setOnClickListener(doLikeListener)
        val doCommentListener = OnClickListener { goComment() }
        findViewById<ImageView>(R.id.btn_comment).setOnClickListener(doCommentListener)
        findViewById<TextView>(R.id.tv_comment).setOnClickListener(doCommentListener)
        val shareListener = OnClickListener {
            ShareFragment.show(context as FragmentActivity, ShareUtil.buildShareInfo(videoBean!!))
            clickShare()
        }
        findViewById<ImageView>(R.id.btn_more).setOnClickListener(shareListener)
        findViewById<TextView>(R.id.tv_more).setOnClickListener(shareListener)
        findViewById<TextView>(R.id.tv_announce).setOnClickListener {
            if (!TextUtils.isEmpty(videoBean!!.announceDetailUrl)) {
                Router.goWeb(context, videoBean!!.announceDetailUrl)
                clickAnnounce()
            }
        }
        // Opens landscape playback at the current playback time of this player; nothing happens
        // until a video and its player exist.
        findViewById<ConstraintLayout>(R.id.cl_fullscreen).setOnClickListener {
            // open landscape playback at the current position
            if (videoBean != null && playerInfo != null) {
                val player = playerInfo!!.txVodPlayer
                if (player != null) {
                    HorizontalPlayActivity.show(
                        context,
                        videoBean!!,
                        player.currentPlaybackTime
                    )
                }
            }
        }
        findViewById<PlaySeekBar>(R.id.sb_video).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Programmatic updates from the progress event return early. User drags update the
            // time label and seek as they move; 25 on a 120000 ms video shows 30000 ms against the
            // full length.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                log("onProgressChanged() progress=$progress isFromUser=$fromUser")
                if (!fromUser) {
                    return
                }
                if (playerInfo != null) {
                    (findViewById<TextView>(R.id.tv_progress_time)).text =
                        TimeUtil.millsecondToMinuteSecond(durationMs.toLong() * progress / 100) + " / " + TimeUtil.millsecondToMinuteSecond(
                            durationMs.toLong()
                        )
                    val player = playerInfo!!.txVodPlayer
                    player?.seek(player.duration * progress / 100)
                }
            }

            // Playback pauses while dragging; the overlay is hidden, with its pending auto-hide
            // cleared, so the time label stands alone.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (playerInfo != null) {
                    val player = playerInfo!!.txVodPlayer
                    player?.pause()
                }
                hidePlayInfoHandler.removeCallbacksAndMessages(null)
                hidePlayInfo()
                showProgressTime(true)
            }

            // Seeks again to the final position, since the last drag step may not have landed
            // there, then resumes and brings the overlay back.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                log("onStopTrackingTouch()")
                if (playerInfo != null) {
                    val player = playerInfo!!.txVodPlayer
                    if (player != null) {
                        log("onStopTrackingTouch() player not null")
                        val duration = player.duration.toFloat()
                        player.seek(duration * seekBar!!.progress / 100)
                        player.resume()
                        showPlayInfo()
                    }
                }
                showProgressTime(false)
            }
        })
    }

    /**
     * Pausing shows the play button. Playing sends the play analytics first, then restarts if the
     * last attempt failed, or resumes otherwise.
     */
    private fun doPlayOrPause() {
        playerInfo?.let {
            val player: TXVodPlayer = it.txVodPlayer
            if (player.isPlaying) {
                pausePlay()
                findViewById<ImageView>(R.id.btn_play).visibility = View.VISIBLE
            } else {
                clickPlay()
                if (playFailed) {
                    startPlay()
                } else {
                    resumePlay()
                }
                hidePlayButton()
            }
        }
    }

    /**
     * Guests are sent to login. The like state, icon and count change at once on the local bean,
     * before the request result is known, and a video without an id is ignored.
     */
    private fun doLike() {
        if (!LoginManager.getInstance().isLogined) {
            Router.goLogin()
            return
        }
        videoBean?.let { video ->
            if (TextUtils.isEmpty(video.videoIdCode)) {
                return
            }
            video.hasLiked = !video.hasLiked
            if (video.hasLiked) { // liked
                ImageHelper.bindImage(findViewById(R.id.btn_like), R.drawable.btn_liked)
                LikeHelper.like(video.videoIdCode!!, Constants.TYPE_VIDEO)
                video.likeNum = video.likeNum + 1
                clickLike(true)
            } else { // liked canceled
                ImageHelper.bindImage(findViewById(R.id.btn_like), R.drawable.btn_like)
                LikeHelper.likeCancel(video.videoIdCode!!, Constants.TYPE_VIDEO)
                // The count never drops below zero: unliking at 0 gives 0, not -1.
                video.likeNum = if (video.likeNum - 1 < 0) 0 else video.likeNum - 1
                clickLike(false)
            }
            findViewById<TextView>(R.id.tv_like).text = "" + video.likeNum
        }
    }

    /**
     * The comment sheet only opens when the video has an id, but the comment click is reported
     * either way.
     */
    private fun goComment() {
        if (videoBean != null) {
            videoBean!!.videoIdCode?.let {
                CommentFragment.show(
                    context as FragmentActivity,
                    it,
                    Constants.TYPE_VIDEO
                )
            }
        }
        clickComment()
    }

    /**
     * Inside MainActivity the feed slides to the uploader's page through an event; elsewhere the
     * user page is opened directly. A video without an uploader id only shows a toast.
     */
    private fun goUser() {
        if (!TextUtils.isEmpty(videoBean!!.userIdCode)) {
            clickAvatar()
            if (context is MainActivity) {
                EventBus.getDefault().post(DoSlideEvent(DoSlideEvent.SLIDE_TO_USER))
            } else {
                Router.goUser(context, videoBean!!.userIdCode!!)
            }
        } else {
            ToastHelper.toast("无法跳转：未能获取用户信息")
        }
    }

    /**
     * Returns without action when the uploader id is missing, and sends guests to login. An
     * already-followed uploader opens their page instead of following again.
     */
    private fun follow() {
        if (videoBean?.userIdCode == null) {
            return
        }
        if (!LoginManager.getInstance().isLogined) {
            Router.goLogin()
            return
        }
        if (videoBean!!.hasFollowed) { // already followed, open the user's page
            Router.goUser(context, videoBean!!.userIdCode!!)
        } else {
            val video = videoBean!!
            val userIdCode = video.userIdCode!!
            // Set before the request so a second tap takes the already-followed branch; onFailure
            // sets it back to false.
            video.hasFollowed = true
            FollowManager.getInstance()
                .follow(userIdCode, object : RemoteRepository.RequestListener<BaseResponse> {
                    override fun onSuccess(data: BaseResponse) {
                        // On success the animation runs and a FollowEvent goes out, which
                        // onFollowEvent handles in every subscribed PlayView with the same
                        // uploader.
                        followAnimate()
                        EventBus.getDefault()
                            .post(FollowEvent(userIdCode, true))
                    }

                    override fun onFailure(code: Int, msg: String) {
                        video.hasFollowed = false
                        ToastHelper.toast("关注失败!")
                    }
                })
        }
    }

    /**
     * Spins the plus icon one full turn over 400 ms. When the turn ends it swaps in the followed
     * image, hides the plus icon, and hides the whole follow button 1000 ms later.
     */
    private fun followAnimate() {
        findViewById<ImageView>(R.id.iv_follow_add).animate()
            .rotationBy(360f)
            .setInterpolator(LinearInterpolator())
            .setDuration(400)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.btn_followed)
                    findViewById<ImageView>(R.id.iv_follow_add).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.btn_follow)
                        .postDelayed({
                            findViewById<RelativeLayout>(R.id.btn_follow).visibility =
                                View.GONE
                        }, 1000)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }
}
