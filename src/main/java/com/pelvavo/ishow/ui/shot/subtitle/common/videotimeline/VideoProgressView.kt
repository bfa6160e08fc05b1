/*
 * Draws a thumbnail strip and a time cursor, and hands touches to a VideoProgressController, which
 * owns the mapping between time and pixels and does the seeking. The view itself keeps only the
 * strip width and the bitmaps. Until controller is assigned, no cursor is drawn and touches are
 * not consumed, so they reach whatever lies below.
 */
package com.pelvavo.ishow.ui.shot.subtitle.common.videotimeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * The whole video as a row of thumbnails over viewWidth px, with the controller's current time as
 * a cursor. Range sliders are added on top as children. Touching the row seeks.
 */
class VideoProgressView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    internal var controller: VideoProgressController? = null
    private var viewWidth = 0
    private var thumbnails: List<Bitmap> = emptyList()
    private val cursorPaint = Paint().apply { color = Color.WHITE }

    init {
        // A FrameLayout skips onDraw by default; without this the strip and the cursor would never
        // appear.
        setWillNotDraw(false)
    }

    fun setViewWidth(width: Int) {
        viewWidth = width
        invalidate()
    }

    fun setThumbnailData(list: List<Bitmap>) {
        thumbnails = list
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A viewWidth of 0 falls back to the measured width, and a larger one is clipped to it:
        // viewWidth 1200 on a 1080 px view draws over 1080 px.
        val stripWidth = if (viewWidth > 0) viewWidth.coerceAtMost(width) else width
        val count = thumbnails.size
        for (i in 0 until count) {
            // Each edge is computed from the full product before dividing, so the tiles meet with
            // no gaps. For 1080 px and 7 thumbnails the edges are 0, 154, 308, … 1080.
            canvas.drawBitmap(thumbnails[i], null, Rect(i * stripWidth / count, 0, (i + 1) * stripWidth / count, height), null)
        }
        controller?.let {
            val x = it.timeToPx(it.getCurrentTimeMs())
            canvas.drawRect(x - 1, 0f, x + 1, height.toFloat(), cursorPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val controller = controller ?: return false
        // Every touch event seeks, and the flag is true only when the finger is lifted.
        controller.seekTo(event.x, event.actionMasked == MotionEvent.ACTION_UP)
        return true
    }
}
