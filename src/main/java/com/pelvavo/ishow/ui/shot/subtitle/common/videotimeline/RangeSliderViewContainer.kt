/*
 * Nothing is drawn and no touch is taken until init supplies the controller. Every position comes
 * from the controller's timeToPx and pxToTime, so its display width must be set. A drag begins
 * only when the finger goes down near a handle, which also claims the rest of that gesture. Each
 * move clamps the dragged end, and the listener gets the range on lift or cancel.
 */
package com.pelvavo.ishow.ui.shot.subtitle.common.videotimeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.pelvavo.ishow.util.DisplayUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * A start and an end handle over a VideoProgressView. Dragging a handle moves that end of the
 * selected range (kept at least MIN_DURATION_MS long and at most maxDuration long); lifting the
 * finger reports the new range.
 */
class RangeSliderViewContainer(context: Context) : View(context) {
    private var controller: VideoProgressController? = null
    private var startMs = 0L
    private var endMs = 0L
    private var maxDurationMs = 0L
    private var listener: OnDurationChangeListener? = null

    /**
     * 0 none, 1 start handle, 2 end handle.
     */
    private var dragging = 0
    private val handleWidth = DisplayUtils.dp2px(context, 12f).toFloat()
    private val handlePaint = Paint().apply { color = Color.parseColor("#FF8A00") }
    private val shadePaint = Paint().apply { color = Color.parseColor("#99000000") }

    fun init(controller: VideoProgressController, startTimeMs: Long, durationMs: Long, maxDurationMs: Long) {
        this.controller = controller
        this.startMs = startTimeMs
        // Example: start 2000 and duration 3000 give a range of 2000..5000 ms.
        this.endMs = startTimeMs + durationMs
        this.maxDurationMs = maxDurationMs
        invalidate()
    }

    fun setDurationChangeListener(listener: OnDurationChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val controller = controller ?: return
        val left = controller.timeToPx(startMs)
        val right = controller.timeToPx(endMs)
        val bottom = height.toFloat()
        // The area outside the range is shaded, and the handles sit just inside each edge, joined
        // by 4 px strips at top and bottom.
        canvas.drawRect(0f, 0f, left, bottom, shadePaint)
        canvas.drawRect(right, 0f, width.toFloat(), bottom, shadePaint)
        canvas.drawRect(left, 0f, left + handleWidth, bottom, handlePaint)
        canvas.drawRect(right - handleWidth, 0f, right, bottom, handlePaint)
        canvas.drawRect(left, 0f, right, 4f, handlePaint)
        canvas.drawRect(left, bottom - 4f, right, bottom, handlePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val controller = controller ?: return false
        val time = controller.pxToTime(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val left = controller.timeToPx(startMs)
                val right = controller.timeToPx(endMs)
                dragging = when {
                    // A touch within twice the handle width of an edge grabs that handle. The
                    // start handle is tested first, so it wins when both are near.
                    abs(event.x - left) <= handleWidth * 2 -> 1
                    abs(event.x - right) <= handleWidth * 2 -> 2
                    // Touches away from the handles go on to the progress view below.
                    else -> return false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging == 1) {
                    // Example: end 8000 and max 5000 make lowest 3000 and the upper bound 7000, so
                    // a touch at 1000 gives 3000 and one at 7500 gives 7000. The outer max keeps
                    // the bounds ordered.
                    val lowest = max(0L, endMs - maxDurationMs)
                    startMs = min(max(time, lowest), max(lowest, endMs - MIN_DURATION_MS))
                } else {
                    // Example: duration 10000, start 7000 and max 5000 give highest 10000 and a
                    // lower bound of 8000, so a touch at 7500 gives 8000.
                    val highest = min(controller.durationMs, startMs + maxDurationMs)
                    endMs = max(min(time, highest), min(highest, startMs + MIN_DURATION_MS))
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Reported even when the handles did not move.
                dragging = 0
                listener?.onDurationChange(startMs, endMs)
            }
        }
        return true
    }

    interface OnDurationChangeListener {
        fun onDurationChange(start: Long, end: Long)
    }

    companion object {
        private const val MIN_DURATION_MS = 1000L
    }
}
