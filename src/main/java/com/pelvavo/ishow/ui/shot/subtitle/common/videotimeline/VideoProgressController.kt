/*
 * One controller and one VideoProgressView point at each other once setVideoProgressView runs, and
 * range sliders become full-size children of that view. Until setVideoProgressDisplayWidth is
 * called, every mapping gives 0.
 */
package com.pelvavo.ishow.ui.shot.subtitle.common.videotimeline

import android.widget.FrameLayout

/**
 * Maps the video's time (0..durationMs) to x positions over the display width of a
 * VideoProgressView and holds the current time shown there.
 */
class VideoProgressController(internal val durationMs: Long) {
    private var progressView: VideoProgressView? = null
    private var seekListener: VideoProgressSeekListener? = null
    private var displayWidth = 0
    private var timeMs = 0L

    fun setVideoProgressView(view: VideoProgressView) {
        progressView = view
        view.controller = this
    }

    fun setVideoProgressSeekListener(listener: VideoProgressSeekListener) {
        seekListener = listener
    }

    fun setVideoProgressDisplayWidth(width: Int) {
        displayWidth = width
    }

    fun addRangeSliderView(view: RangeSliderViewContainer) {
        // Does nothing before a progress view is set.
        progressView?.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    fun removeRangeSliderView(view: RangeSliderViewContainer) {
        progressView?.removeView(view)
    }

    fun setCurrentTimeMs(timeMs: Long) {
        this.timeMs = timeMs
        // The view is redrawn so it shows the new time.
        progressView?.invalidate()
    }

    fun getCurrentTimeMs() = timeMs

    fun timeToPx(time: Long): Float {
        // Example: a duration of 10000 ms over 500 px puts 2000 ms at 100 px.
        return if (durationMs > 0) time * displayWidth.toFloat() / durationMs else 0f
    }

    fun pxToTime(x: Float): Long {
        // x is clamped to the width first, so 250 px gives 5000 ms and a touch past the end gives
        // the full duration.
        return if (displayWidth > 0) (x.coerceIn(0f, displayWidth.toFloat()) * durationMs / displayWidth).toLong() else 0L
    }

    /**
     * Moves the current time to x; finished is true when the finger is lifted.
     */
    internal fun seekTo(x: Float, finished: Boolean) {
        // The time is stored before the listener is told, so getCurrentTimeMs already matches.
        setCurrentTimeMs(pxToTime(x))
        if (finished) {
            seekListener?.onVideoProgressSeekFinish(timeMs)
        } else {
            seekListener?.onVideoProgressSeek(timeMs)
        }
    }

    interface VideoProgressSeekListener {
        fun onVideoProgressSeek(currentTimeMs: Long)
        fun onVideoProgressSeekFinish(currentTimeMs: Long)
    }
}
