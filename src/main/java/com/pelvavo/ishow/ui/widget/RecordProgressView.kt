package com.pelvavo.ishow.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Recorded length as a bar over maxDuration, with a mark at minDuration and a gap after each
 * finished clip. progress is the total recorded length in ms.
 */
class RecordProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var maxDuration = 60000
    private var minDuration = 0
    private var progress = 0

    /**
     * Total length at the end of each finished clip.
     */
    private val clipEnds = ArrayList<Int>()
    private val backgroundPaint = Paint().apply { color = Color.parseColor("#66000000") }
    private val progressPaint = Paint().apply { color = Color.parseColor("#FF8A00") }
    private val markPaint = Paint().apply { color = Color.WHITE }

    fun setMaxDuration(maxDuration: Int) {
        this.maxDuration = maxDuration
        invalidate()
    }

    fun setMinDuration(minDuration: Int) {
        this.minDuration = minDuration
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    fun clipComplete() {
        clipEnds.add(progress)
        invalidate()
    }

    /**
     * Drops the last clip; the progress goes back to the end of the clip before it.
     */
    fun deleteLast() {
        if (clipEnds.isNotEmpty()) {
            clipEnds.removeAt(clipEnds.size - 1)
        }
        progress = if (clipEnds.isEmpty()) 0 else clipEnds[clipEnds.size - 1]
        invalidate()
    }

    private fun x(duration: Int) = width * duration.coerceAtMost(maxDuration) / maxDuration.toFloat()

    override fun onDraw(canvas: Canvas) {
        val bottom = height.toFloat()
        canvas.drawRect(0f, 0f, width.toFloat(), bottom, backgroundPaint)
        canvas.drawRect(0f, 0f, x(progress), bottom, progressPaint)
        canvas.drawRect(x(minDuration) - 1, 0f, x(minDuration) + 1, bottom, markPaint)
        for (end in clipEnds) {
            canvas.drawRect(x(end) - 2, 0f, x(end), bottom, backgroundPaint)
        }
    }
}
