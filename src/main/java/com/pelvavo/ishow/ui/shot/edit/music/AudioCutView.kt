package com.pelvavo.ishow.ui.shot.edit.music

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs
import kotlin.math.sin

/**
 * The whole music as a row of bars. The part that plays under the video (its width is the video to
 * music length ratio, its start the slider progress in percent) is highlighted.
 */
class AudioCutView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var ratio = 1f
    private var progress = 0
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#80FFFFFF") }
    private val playPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF8A00") }

    fun setVideoProgressWidth(ratio: Float) {
        this.ratio = ratio
        invalidate()
    }

    fun setCurrentProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val start = width * progress / 100f
        val end = start + width * ratio
        val step = width / BAR_COUNT.toFloat()
        for (i in 0 until BAR_COUNT) {
            val x = i * step
            // A fixed wave pattern; the bars do not show the real audio levels.
            val barHeight = height * (0.3f + 0.7f * abs(sin(i * 0.7f)))
            val top = (height - barHeight) / 2
            canvas.drawRect(x, top, x + step * 0.6f, top + barHeight, if (x >= start && x < end) playPaint else barPaint)
        }
    }

    companion object {
        private const val BAR_COUNT = 50
    }
}
