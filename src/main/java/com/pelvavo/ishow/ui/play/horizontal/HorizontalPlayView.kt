/*
 * Plays one video in a landscape layout, with a TXVodPlayer drawing into a TXCloudVideoView under
 * an overlay. The overlay holds a cover image, a loading spinner, a seek bar, time labels, and
 * like, follow, share and avatar buttons. A caller binds a VideoBean with bindVideoInfo, which
 * fills the overlay, builds a player with auto-play off and wires the click handlers. The caller
 * then drives playback through startPlay, startPlayAndPause, resumePlay, pausePlay and stopPlay.
 * The player reports back through vodPlayListener, which hides the cover and spinner, updates time
 * and progress, and applies a pending pause held in needPause. Button taps change the bound
 * VideoBean in place and send analytics events, and stopping or reaching the end of playback sends
 * a play-time stat.
 */
package com.pelvavo.ishow.ui.play.horizontal

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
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
import com.pelvavo.ishow.repository.network.request.stat.StatVideoRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.ui.play.FollowEvent
import com.pelvavo.ishow.ui.share.ShareFragment
import com.pelvavo.ishow.ui.share.ShareUtil
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.LLog
import com.pelvavo.ishow.util.Router
import com.pelvavo.ishow.util.TimeUtil
import com.pelvavo.ishow.util.ToastHelper
import com.pelvavo.ishow.ui.main.home.video.cache.VodCacheManager
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus

class HorizontalPlayView : ConstraintLayout {
    private var playerInfo: PlayerInfo? = null
    private var videoBean: VideoBean? = null
    private var TAG: String = HorizontalPlayView::class.java.simpleName
    /**
     * Playback position in seconds. bindVideoInfo seeds it as the player's start offset, and every
     * progress event updates it. stopPlay and the play-click analytics read it.
     */
    var currentPlayTimeS = 0f
        private set
    /**
     * Copied into PlayerInfo.pos when the player is built, so it must be set before bindVideoInfo
     * to take effect.
     */
    var position = -1
    /**
     * Video length in milliseconds. It stays -1 until the first progress event fills it and is
     * never refreshed after that. While it is -1, statVideo reports a duration of 0, since -1 /
     * 1000 truncates to 0.
     */
    private var durationMs = -1

    // set when playback should pause as soon as the first frame arrives
    @Volatile
    private var needPause = false
    /**
     * Set after an error event and cleared by startPlay, startPlayAndPause and resumePlay. The
     * play button reads it to choose a fresh startPlay over a resume.
     */
    @Volatile
    private var playFailed = false

    /**
     * Gate for the delayed spinner. showLoadingDelayed sets it and hideLoading clears it, so a
     * spinner scheduled earlier is skipped if loading ended in the meantime.
     */
    @Volatile
    private var showLoadingDelay = false
    /**
     * Built on the first showLoading and reused after that.
     */
    private var rotateAnimation: RotateAnimation? = null
    /**
     * Holds only the pending hide-control-bar posts, so removeCallbacksAndMessages(null) clears
     * them without touching anything posted to the shared main handler.
     */
    private var hideDelayHandler: Handler = object : Handler() {}
    /**
     * When non-null, it overrides the video title in the title getter.
     */
    private var customTitle: String? = null

    /**
     * All three constructors inflate the same layout, so every findViewById below relies on the
     * ids in view_play_horizontal.
     */
    constructor (context: Context) : super(context) {
        init()
    }

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun log(desc: String) {
        LLog.d(TAG, desc)
    }

    fun setTitle(title: String?) {
        customTitle = title
    }


    /**
     * A title set through setTitle comes first. Otherwise a fixed placeholder is returned when no
     * video is bound or it has no title.
     */
    val title: String
        get() = customTitle ?: videoBean?.title ?: "---null"

    /**
     * True only when this view's context is the app's current top activity and DisplayUtils
     * reports it in the foreground. The listener pauses playback otherwise, so a video that is
     * prepared in the background is not left playing.
     */
    private fun isShownToUser(): Boolean {
        return ShowApplication.refTopActivity.get() == context && DisplayUtils.isForeground(context)
    }

    private val page: String
        get() = AnalyticsUtil.PAGE_MAIN

    /**
     * Only records the request. The pause happens at the next first-frame or play-begin event, not
     * at once.
     */
    fun setNeedPause(needPause: Boolean) {
        this.needPause = needPause
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to this
     * ConstraintLayout.
     */
    private fun init() {
        View.inflate(context, R.layout.view_play_horizontal, this)
    }

    /**
     * Destroys only the render view. The TXVodPlayer itself is stopped by stopPlay.
     */
    fun release() {
        findViewById<TXCloudVideoView>(R.id.video_view).onDestroy()
    }

    /**
     * The order matters: videoBean and currentPlayTimeS must be set before initPlayerInfo, which
     * reads the play URL and uses the time as the start offset. Each call builds a new player,
     * replaces playerInfo and sets the click listeners again. Nothing plays until a caller runs
     * startPlay or startPlayAndPause.
     */
    fun bindVideoInfo(videoBean: VideoBean, currentTime: Float) {
        this.videoBean = videoBean
        currentPlayTimeS = currentTime
        bindBasicInfo()
        initPlayerInfo()
        initClick()
    }

    /**
     * Follow events may be for any user. Only an event whose user id matches the bound video's
     * uploader changes the stored flag and the icon. A null event or null id is ignored, but a
     * bound video is required.
     */
    fun updateFollowStatus(event: FollowEvent?) {
        if (event == null || event.userIdCode == null) {
            return
        }
        if (event.userIdCode == videoBean!!.userIdCode) {
            videoBean!!.hasFollowed = event.hasFollowed
            setFollowStyle()
        }
    }

    /**
     * An empty play URL is treated as a removed video: the cover is hidden and the deleted notice
     * is shown. The like icon and count come straight from the bean's hasLiked and likeNum.
     */
    private fun bindBasicInfo() {
        if (videoBean == null) {
            return
        }
        val videoBean = videoBean!!
        if (TextUtils.isEmpty(videoBean.videoPlayUrl)) {
            hideCover()
            findViewById<LinearLayout>(R.id.ll_deleted).visibility = View.VISIBLE
        } else {
            showCover()
            findViewById<LinearLayout>(R.id.ll_deleted).visibility = View.GONE
        }
        videoBean.videoFirstFrameCover?.let {
            ImageHelper.bindCover(findViewById(R.id.iv_cover), it)
        }
        ImageHelper.bindImage(
            findViewById<CircleImageView>(R.id.iv_avatar),
            videoBean.userAvatar,
            R.drawable.avatar_default
        )
        ImageHelper.bindImage(
            findViewById<ImageView>(R.id.btn_like), if (videoBean.hasLiked)
                R.drawable.btn_liked
            else
                R.drawable.btn_like
        )
        // When the signed-in user is the uploader, the button gets the same forward look as an
        // already-followed user, whatever hasFollowed holds.
        if (LoginManager.getInstance().userIdCode == videoBean.userIdCode) {
            findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.follow_forward)
            findViewById<ImageView>(R.id.iv_follow_add).visibility = View.GONE
        } else {
            setFollowStyle()
        }
        findViewById<TextView>(R.id.tv_like).text = "" + videoBean.likeNum
    }

    /**
     * Only toggles the notice and has no effect on playback.
     */
    fun showNotWifiHint(show: Boolean) {
        findViewById<TextView>(R.id.tv_not_wifi).visibility = if (show)
            View.VISIBLE
        else
            View.GONE
    }

    /**
     * Followed shows the forward icon with the add badge hidden. Not followed shows the follow
     * background with the badge. A bound video is required.
     */
    private fun setFollowStyle() {
        if (videoBean!!.hasFollowed) {
            findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.follow_forward)
            findViewById<ImageView>(R.id.iv_follow_add).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.follow_bg)
            findViewById<ImageView>(R.id.iv_follow_add).visibility = View.VISIBLE
        }
    }

    /**
     * Hides the bar after 5000 ms. Click handlers remove older posts first so the timer restarts.
     * The listener's events do not remove them, so several hides can be queued, and the first one
     * to run wins.
     */
    private fun hideControlBarDelayed() {
        hideDelayHandler.postDelayed({ this.hideControlBar() }, 5000)
    }

    private fun hideControlBar() {
        setControlBarVisibility(View.GONE)
    }

    private fun showControlBar() {
        setControlBarVisibility(View.VISIBLE)
    }

    /**
     * The play controls, both shade layers and the back button always change visibility together.
     */
    private fun setControlBarVisibility(visibility: Int) {
        findViewById<View>(R.id.cl_play).visibility = visibility
        findViewById<View>(R.id.shade_1).visibility = visibility
        findViewById<View>(R.id.shade_2).visibility = visibility
        findViewById<View>(R.id.iv_back).visibility = visibility
    }

    /**
     * Never shows the cover for a video with no play URL, which keeps the removed-video state set
     * by bindBasicInfo. The visibility is written only when it changes.
     */
    private fun showCover() {
        if (TextUtils.isEmpty(videoBean!!.videoPlayUrl)) {
            return
        }
        if (findViewById<View>(R.id.iv_cover).visibility != View.VISIBLE) {
            findViewById<View>(R.id.iv_cover).visibility = View.VISIBLE
        }
    }

    fun hideCover() {
        if (findViewById<View>(R.id.iv_cover).visibility != View.GONE) {
            findViewById<View>(R.id.iv_cover).visibility = View.GONE
        }
    }

    /**
     * The spinner appears only if loading is still pending after 2000 ms. For example, with a
     * resume at 0 ms and a first frame at 800 ms, hideLoading clears the flag and nothing is
     * shown.
     */
    private fun showLoadingDelayed() {
        showLoadingDelay = true
        ThreadManager.getMainHandler().postDelayed({
            if (showLoadingDelay) {
                showLoading()
            }
        }, 2000)
    }

    /**
     * The animation runs from 360 to 0 degrees around the icon's centre, so it turns
     * counter-clockwise at one turn per 1200 ms until cancelled.
     */
    private fun showLoading() {
        if (rotateAnimation == null) {
            rotateAnimation = RotateAnimation(
                360f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotateAnimation!!.interpolator = LinearInterpolator()
            rotateAnimation!!.duration = 1200L
            //设置重复次数
            rotateAnimation!!.repeatCount = Animation.INFINITE
        }
        // The animation is attached to the view before start so that this view is the one that
        // draws it.
        findViewById<View>(R.id.iv_loading).animation = rotateAnimation
        rotateAnimation!!.start()
        findViewById<View>(R.id.iv_loading).visibility = View.VISIBLE
    }

    /**
     * The flag is cleared first, even when the spinner is not visible, so a delayed show that is
     * still waiting is cancelled as well.
     */
    private fun hideLoading() {
        showLoadingDelay = false
        if (findViewById<View>(R.id.iv_loading).visibility == View.VISIBLE) {
            findViewById<View>(R.id.iv_loading).visibility = View.GONE
            if (rotateAnimation != null) {
                rotateAnimation!!.cancel()
            }
        }
    }

    /**
     * Loads the bound URL from the start offset set in initPlayerInfo. It does nothing before
     * bindVideoInfo has run. It leaves needPause as it is, so a pause that pausePlay requested
     * earlier still applies at the first frame.
     */
    fun startPlay() {
        log("startPlay()")
        hideLoading()
        playFailed = false
        val info = playerInfo
        val player = info?.txVodPlayer
        if (info != null && player != null) {
            player.startPlay(info.playUrl)
            keepScreenOn = true
        }
    }

    /**
     * Same as startPlay, but it sets needPause first. The listener then pauses at the first
     * I-frame or play-begin event, which leaves the first frame on screen.
     */
    fun startPlayAndPause() {
        log("startPlayAndPause()")
        hideLoading()
        playFailed = false
        val info = playerInfo
        val player = info?.txVodPlayer
        if (info != null && player != null) {
            needPause = true
            player.startPlay(info.playUrl)
            keepScreenOn = true
        }
    }

    /**
     * Acts only when the player is not already playing and the video has a play URL. It clears
     * needPause, so a later begin event will not pause. It also schedules the delayed spinner,
     * which the next first-frame or begin event hides.
     */
    fun resumePlay() {
        log("resumePlay()===")
        needPause = false
        playFailed = false
        val info = playerInfo
        val player = info?.txVodPlayer
        if (info != null && player != null) {
            if (!player.isPlaying) {
                if (TextUtils.isEmpty(videoBean!!.videoPlayUrl)) {
                    return
                }
                showLoadingDelayed()
                findViewById<TXCloudVideoView>(R.id.video_view)?.onResume()
                info.txVodPlayer!!.resume()
                keepScreenOn = true
                log("resumePlay()===  has resumed......")
            }
        }
    }

    /**
     * needPause is set even when no player exists, so the next first-frame or begin event still
     * pauses.
     */
    fun pausePlay() {
        log("pausePlay()")
        needPause = true
        val info = playerInfo
        val player = info?.txVodPlayer
        if (info != null && player != null) {
            findViewById<TXCloudVideoView>(R.id.video_view)?.onPause()
            player.pause()
        }
    }

    /**
     * The stat is sent even without a player and uses the last known position. For example, 12.5 s
     * becomes 12500 ms and then a playedTime of 12.
     */
    fun stopPlay() {
        log("stopPlay()")
        val info = playerInfo
        val player = info?.txVodPlayer
        if (info != null && player != null) {
            player.stopPlay(true)
            keepScreenOn = false
        }
        statVideo((currentPlayTimeS * 1000).toInt())
    }

    /**
     * Requires a bound videoBean. The player caches up to 20 items and keeps the frame's aspect
     * within the view. With auto-play off, playback goes on only through the resumePlay call in
     * the listener's prepared branch.
     */
    private fun initPlayerInfo() {
        val config = TXVodPlayConfig()
        config.cacheFolderPath =
            Environment.getExternalStorageDirectory().path + "/.binshuicache/.nomedia"
        config.maxCacheItems = 20
        val player = TXVodPlayer(context)
        player.setRenderRotation(0) // 竖屏
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION)
        player.setVodListener(vodPlayListener)
        player.setConfig(config)
        player.isAutoPlay = false
        player.setPlayerView(findViewById<TXCloudVideoView>(R.id.video_view))
        playerInfo = PlayerInfo()
        playerInfo!!.txVodPlayer = player
        playerInfo!!.playUrl = videoBean!!.videoPlayUrl
        playerInfo!!.pos = position
        playerInfo!!.videoView = findViewById(R.id.video_view)
        // Passes the seconds value given to bindVideoInfo, so the next startPlay begins there
        // rather than at zero.
        player.setStartTime(currentPlayTimeS)
    }

    /**
     * Six known negative codes get their own message and any other code gets a general one. It
     * then stops playback, which also sends a stat, and shows the cover and controls so the play
     * button can retry. The caller sets playFailed after this returns.
     */
    private fun onPlayError(event: Int) {
        val msg: String = when (event) {
            -2301 -> "网络中断"
            -2302 -> "获取加速拉流地址失败"
            -2303 -> "文件不存在"
            -2304 -> "h265解码失败"
            -2305 -> "HLS解密key获取失败"
            -2306 -> "获取点播文件信息失败"
            else -> "播放失败"
        }
        stopPlay()
        hideLoading()
        showCover()
        showControlBar()
        ToastHelper.toast("错误事件:" + event + ", " + msg)
    }

    /**
     * A user who is not logged in is sent to login. An already-followed uploader opens the profile
     * instead of unfollowing. Otherwise the flag is set before the request, so a second tap
     * meanwhile opens the profile. A failure resets the flag and shows a toast. The icon changes
     * only on success.
     */
    private fun follow() {
        if (!LoginManager.getInstance().isLogined) {
            Router.goLogin()
            return
        }
        if (videoBean!!.hasFollowed) {
            Router.goUser(context, videoBean!!.userIdCode!!)
            return
        }
        videoBean!!.hasFollowed = true
        FollowManager.getInstance().follow(videoBean!!.userIdCode,
            object : RemoteRepository.RequestListener<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    followAnimate()

                }

                override fun onFailure(code: Int, msg: String) {
                    videoBean!!.hasFollowed = false
                    ToastHelper.toast("关注失败!")

                }
            })
    }

    /**
     * Spins the add badge one full turn in 400 ms and then shows the followed icon. After another
     * 500 ms it switches to the forward icon and posts a FollowEvent, which other views and this
     * one's updateFollowStatus can apply.
     */
    private fun followAnimate() {
        findViewById<ImageView>(R.id.iv_follow_add).animate()
            .rotationBy(360f)
            .setInterpolator(LinearInterpolator())
            .setDuration(400)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.btn_followed)
                    findViewById<ImageView>(R.id.iv_follow_add).visibility = View.GONE
                    ThreadManager.getMainHandler().postDelayed({
                        findViewById<ImageView>(R.id.iv_follow).setImageResource(R.drawable.follow_forward)
                        EventBus.getDefault()
                            .post(FollowEvent(videoBean!!.userIdCode!!, true))
                    }, 500)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
    }

    /**
     * Each click helper sends nothing when no video is bound. userID carries the uploader's id and
     * videoID carries the video's id.
     */
    private fun clickAvatar() {
        videoBean?.let {
            val params = ArrayMap<String, String>(2)
            params["userID"] = it.userIdCode
            params["videoID"] = it.videoIdCode
            clickAnalytics("portrait", params)
        }
    }

    private fun clickLike(like: Boolean) {
        videoBean?.let {
            val params = ArrayMap<String, String>(3)
            // "1" marks a like and "0" an unlike.
            params["act"] = if (like) "1" else "0"
            params["userID"] = it.userIdCode
            params["videoID"] = it.videoIdCode
            clickAnalytics("like", params)
        }
    }

    private fun clickShare() {
        videoBean?.let {
            val params = ArrayMap<String, String>(2)
            params["userID"] = it.userIdCode
            params["videoID"] = it.videoIdCode
            clickAnalytics("share", params)
        }
    }

    private fun clickPlay() {
        videoBean?.let {
            val params = ArrayMap<String, String>(3)
            // The time is truncated to whole seconds, so 12.9 s is sent as "12".
            params["playTime"] = "" + currentPlayTimeS.toInt()
            params["userID"] = it.userIdCode
            params["videoID"] = it.videoIdCode
            clickAnalytics("videoPlay", params)

        }
    }

    private fun clickSubscribe() {
        videoBean?.let {
            val params = ArrayMap<String, String>(1)
            params["userID"] = it.userIdCode
            clickAnalytics("subscribe", params)
        }
    }

    /**
     * Every event is reported under the main page constant, wherever this view is shown.
     */
    private fun clickAnalytics(buttonId: String, map: Map<String, String>) {
        AnalyticsUtil.onEvent(page, buttonId, map)
    }

    /**
     * The default argument reports the full duration as played, which is what the end event relies
     * on, while stopPlay passes the real position. Both values are divided by 1000 with
     * truncation, so 95800 ms becomes 95. A missing login sends an empty user id.
     */
    private fun statVideo(current: Int = durationMs) {
        videoBean?.let {
            val statVideoRequest = StatVideoRequest()
            statVideoRequest.timestamp = System.currentTimeMillis()
            statVideoRequest.videoIdCode = it.videoIdCode
            statVideoRequest.userIdCode = LoginManager.getInstance().userIdCode ?: ""
            statVideoRequest.duration = (durationMs / 1000).toString()
            statVideoRequest.eventName = "videoPlay"
            statVideoRequest.playedTime = current / 1000
            statVideoRequest.uploaderIdCode = it.userIdCode
            AnalyticManager.getInstance().stat(statVideoRequest)
        }
    }

    /**
     * Handles player events. A pending pause is applied once and then cleared, and any unmatched
     * negative event counts as a failure.
     */
    private val vodPlayListener: ITXVodPlayListener = object : ITXVodPlayListener {
        override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
            log("onPlayEvent: event=" + event + ", param=" + param)
            when (event) {
                // Marks isBegin, which the begin branch checks before it applies a pause. It also
                // pauses when the view is not shown, and fills the duration label from the
                // player's duration in seconds.
                TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> {
                    playerInfo!!.isBegin = true
                    hideLoading()
                    hideControlBarDelayed()
                    hideCover()
                    if (needPause) {
                        needPause = false
                        player.pause()
                        log("  PLAY_EVT_RCV_FIRST_I_FRAME  pause()")
                    }
                    if (!isShownToUser()) {
                        player.pause()
                    }
                    findViewById<TextView>(R.id.tv_duration).text =
                        TimeUtil.secondToMinuteSecond(player.duration)
                }
                TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION -> {
                }
                // resumePlay clears needPause, so the flag is saved and restored. That way a pause
                // requested through startPlayAndPause still takes effect at the first frame.
                TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> {
                    val pendingPause = needPause
                    resumePlay()
                    needPause = pendingPause
                }
                // A pending pause is applied only after a first frame has been seen. Otherwise the
                // cover is hidden. The video is added to VodCacheManager each time this event
                // fires.
                TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                    hideControlBarDelayed()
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
                    if (!isShownToUser()) {
                        player.pause()
                    } else {
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.pause)
                    }
                    VodCacheManager.getInstance().addVideo(videoBean!!)
                    findViewById<TextView>(R.id.tv_duration).text =
                        TimeUtil.secondToMinuteSecond(player.duration)
                }
                TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                    // The position comes in milliseconds from the event bundle. The current-time
                    // label and currentPlayTimeS both come from it.
                    val currentMs = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS)
                    currentPlayTimeS = currentMs.toFloat() / 1000
                    findViewById<TextView>(R.id.tv_current_time).text =
                        TimeUtil.millsecondToMinuteSecond(currentMs.toLong())
                    if (durationMs == -1) {
                        durationMs = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS)
                    }
                    // Progress is a whole percent from 0 to 100. For example, 30000 ms into 120000
                    // ms gives 25. The multiply comes before the divide so integer math keeps the
                    // fraction. A duration of 0 gives 0.
                    val progress = if (durationMs > 0) currentMs * 100 / durationMs else 0
                    // The animated setProgress(int, boolean) overload exists only above API 23, so
                    // older devices set the value directly.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        findViewById<SeekBar>(R.id.sb_video).setProgress(progress, true)
                    } else {
                        findViewById<SeekBar>(R.id.sb_video).progress = progress
                    }
                    log("PLAY_EVT_PLAY_PROGRESS()  currentMs=$currentMs progress=$progress")
                }
                // Sends a stat with the full duration as the played time, then calls resumePlay,
                // which acts because the player is no longer playing.
                TXLiveConstants.PLAY_EVT_PLAY_END -> {
                    statVideo()
                    resumePlay()
                }
                else -> if (event < 0) {
                    // playFailed is set after onPlayError so that the play button then restarts
                    // with startPlay instead of resume.
                    onPlayError(event)
                    playFailed = true
                }
            }
        }

        // Network status reports are ignored.
        override fun onNetStatus(txVodPlayer: TXVodPlayer, bundle: Bundle) {}
    }

    /**
     * Runs on each bindVideoInfo, so a rebind replaces these listeners on the same views.
     */
    private fun initClick() {
        findViewById<SeekBar>(R.id.sb_video)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only drags by the user seek. The label shows that percent of durationMs, so
                    // 40 on a 150000 ms video shows 60000 ms. The player seeks to the same percent
                    // of its own duration. Pending hides are cancelled so the bar stays up while
                    // dragging.
                    if (fromUser) {
                        hideDelayHandler.removeCallbacksAndMessages(null)
                        findViewById<TextView>(R.id.tv_current_time).text =
                            TimeUtil.millsecondToMinuteSecond(progress.toLong() * durationMs / 100)
                        val player: TXVodPlayer? = playerInfo?.txVodPlayer
                        player?.seek(player.duration * progress / 100);
                    }
                }

                // Dragging pauses playback. Releasing seeks to the final position and calls
                // resume, whatever the state was before the drag.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    val player: TXVodPlayer? = playerInfo?.txVodPlayer
                    player?.pause()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    val player: TXVodPlayer? = playerInfo?.txVodPlayer
                    player?.let {
                        val duration = player.duration
                        player.seek(duration * seekBar.progress / 100)
                        player.resume()
                    }
                }
            })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // The host is finished only when the context is an Activity.
            if (context is Activity) (context as Activity).finish()
        }
        // Toggles on the player's own playing state. After a failure it restarts with startPlay,
        // and otherwise it resumes. Both paths restart the 5 s auto-hide. It expects a player
        // whenever playerInfo is set.
        val onClickPlay = View.OnClickListener {
            playerInfo?.let {
                if (it.txVodPlayer!!.isPlaying) {
                    pausePlay()
                    findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.play)
                    hideDelayHandler.removeCallbacksAndMessages(null)
                    hideControlBarDelayed()
                } else {
                    clickPlay()
                    if (playFailed) {
                        startPlay()
                    } else {
                        resumePlay()
                    }
                    findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.pause)
                    hideDelayHandler.removeCallbacksAndMessages(null)
                    hideControlBarDelayed()
                }
            }
        }
        findViewById<ImageView>(R.id.iv_play).setOnClickListener(onClickPlay)
        // Shared by the video and the cover. It toggles the control bar, and showing the bar
        // starts the 5 s auto-hide.
        val onClickVideo = View.OnClickListener { v: View? ->
            val playView = findViewById<ConstraintLayout>(R.id.cl_play)
            if (playView.visibility == View.VISIBLE) {
                hideDelayHandler.removeCallbacksAndMessages(null)
                hideControlBar()
            } else {
                hideDelayHandler.removeCallbacksAndMessages(null)
                showControlBar()
                hideControlBarDelayed()
            }
        }
        findViewById<TXCloudVideoView>(R.id.video_view).setOnClickListener(onClickVideo)
        findViewById<ImageView>(R.id.iv_cover).setOnClickListener(onClickVideo)
        findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener {
            // The profile opens only when the uploader id is non-empty. Otherwise a toast is shown
            // and no analytics event is sent.
            if (!TextUtils.isEmpty(videoBean!!.userIdCode)) {
                Router.goUser(context, videoBean!!.userIdCode!!)
                clickAvatar()
            } else {
                ToastHelper.toast("无法跳转：未能获取用户信息")
            }
        }
        findViewById<RelativeLayout>(R.id.btn_follow).setOnClickListener {
            // The subscribe event is sent even when follow redirects to login or opens the
            // profile.
            follow()
            clickSubscribe()
        }
        findViewById<ConstraintLayout>(R.id.cl_like).setOnClickListener {
            // Requires login and a video id. The state flips on screen before LikeHelper sends the
            // request. The count changes locally and is kept at or above 0, so unliking at 0
            // leaves 0.
            if (!LoginManager.getInstance().isLogined) {
                Router.goLogin()
                return@setOnClickListener
            }
            val videoBean = videoBean
            if (videoBean == null || videoBean.videoIdCode == null) {
                return@setOnClickListener
            }
            videoBean.hasLiked = !videoBean.hasLiked
            if (videoBean.hasLiked) {
                ImageHelper.bindImage(
                    findViewById<ImageView>(R.id.btn_like),
                    R.drawable.btn_liked
                )
                LikeHelper.like(videoBean.videoIdCode!!, Constants.TYPE_VIDEO)
                videoBean.likeNum = videoBean.likeNum + 1
                clickLike(true)
            } else {
                ImageHelper.bindImage(
                    findViewById<ImageView>(R.id.btn_like),
                    R.drawable.btn_like
                )
                LikeHelper.likeCancel(videoBean.videoIdCode!!, Constants.TYPE_VIDEO)
                videoBean.likeNum = if (videoBean.likeNum - 1 < 0) 0 else videoBean.likeNum - 1
                clickLike(false)
            }
            findViewById<TextView>(R.id.tv_like).text = "" + videoBean.likeNum
        }
        findViewById<ConstraintLayout>(R.id.cl_more).setOnClickListener {
            // The host must be a FragmentActivity and a video must be bound.
            ShareFragment.show(context as FragmentActivity, ShareUtil.buildShareInfo(videoBean!!))
            clickShare()
        }
    }
}
