package com.pelvavo.ishow.ui.shot.edit.music

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A slider whose width is the video to music length ratio of the track width (at most all of it).
 * Its left edge gives the progress, 0..100 of the track, so the slider's right end never passes the
 * end of the music.
 */
class SlideProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var ratio = 1f
    private var slideLeft = 0f
    private var lastX = 0f
    private var listener: OnProgressListener? = null
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#80FFFFFF") }
    private val slidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF8A00") }

    /**
     * Resets the slider to the start of the music.
     */
    fun setSlideViewRatio(ratio: Float) {
        this.ratio = ratio.coerceAtMost(1f)
        slideLeft = 0f
        invalidate()
    }

    fun setProgressListener(listener: OnProgressListener) {
        this.listener = listener
    }

    private fun slideWidth() = width * ratio

    private fun progress() = if (width > 0) (slideLeft * 100 / width).toInt() else 0

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        canvas.drawRect(0f, centerY - 2, width.toFloat(), centerY + 2, trackPaint)
        canvas.drawRect(slideLeft, 0f, slideLeft + slideWidth(), height.toFloat(), slidePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastX = event.x
            MotionEvent.ACTION_MOVE -> {
                slideLeft = (slideLeft + event.x - lastX).coerceIn(0f, width - slideWidth())
                lastX = event.x
                invalidate()
                listener?.onProgress(progress())
            }
            MotionEvent.ACTION_UP -> listener?.onStopTracking(progress())
        }
        return true
    }

    interface OnProgressListener {
        fun onStopTracking(progress: Int)
        fun onProgress(progress: Int)
    }
}
