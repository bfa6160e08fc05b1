package com.pelvavo.ishow.ui.shot.cut.split

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.shot.cut.sort.SortFragment
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper
import com.pelvavo.ishow.util.DisplayUtils

/**
 * Split mode of the cut screen: a strip of the trimmed range's thumbnails with a cursor. Touching
 * the strip moves the cursor and previews that frame. "分割" adds the cursor position (px of the
 * strip, whose width is kept as EditorWrapper's widthOfRecyclerView) to EditorWrapper's split
 * points; "排序" opens the sort screen with the segments, "添加视频" opens it to add a local video.
 */
class SplitView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val bar = SplitBar(context)

    init {
        orientation = VERTICAL
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 64f)))
        inflate(context, R.layout.view_split, this)
        findViewById<View>(R.id.tv_split_point).setOnClickListener { addSplitPoint() }
        findViewById<View>(R.id.tv_split_sort).setOnClickListener { sort(false) }
        findViewById<View>(R.id.tv_split_add).setOnClickListener { sort(true) }
    }

    fun clear() {
        bar.cursor = 0f
        bar.invalidate()
    }

    fun bindData() {
        val wrapper = EditorWrapper.getInstance()
        bar.bitmaps = wrapper.getThumbnailList(wrapper.startTime, wrapper.endTime)?.map { it.bitmap } ?: emptyList()
        bar.invalidate()
    }

    /**
     * Shows the frame under the cursor in the editor's preview.
     */
    fun previewFrame() {
        val wrapper = EditorWrapper.getInstance()
        var time = wrapper.startTime
        if (bar.width > 0) {
            time += (bar.cursor * (wrapper.endTime - wrapper.startTime) / bar.width).toLong()
        }
        EditorWrapper.getEditor().previewAtTime(time)
    }

    private fun addSplitPoint() {
        val point = bar.cursor.toInt()
        val points = EditorWrapper.getInstance().splitPointList
        if (point <= 0 || point >= bar.width || points.contains(point)) {
            return
        }
        EditorWrapper.getInstance().widthOfRecyclerView = bar.width
        points.add(point)
        bar.invalidate()
    }

    private fun sort(addNew: Boolean) {
        EditorWrapper.getInstance().widthOfRecyclerView = bar.width
        SortFragment.show(context as FragmentActivity, addNew)
    }

    private class SplitBar(context: Context) : View(context) {
        var bitmaps: List<Bitmap> = emptyList()
        var cursor = 0f
        private val pointPaint = Paint().apply { color = Color.RED }
        private val cursorPaint = Paint().apply { color = Color.WHITE }

        override fun onDraw(canvas: Canvas) {
            val count = bitmaps.size
            for (i in 0 until count) {
                canvas.drawBitmap(bitmaps[i], null, Rect(i * width / count, 0, (i + 1) * width / count, height), null)
            }
            for (point in EditorWrapper.getInstance().splitPointList) {
                canvas.drawRect(point - 2f, 0f, point + 2f, height.toFloat(), pointPaint)
            }
            canvas.drawRect(cursor - 2f, 0f, cursor + 2f, height.toFloat(), cursorPaint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            cursor = event.x.coerceIn(0f, width.toFloat())
            invalidate()
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                (parent as SplitView).previewFrame()
            }
            return true
        }
    }
}
