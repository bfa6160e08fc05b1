/*
 * Draws a gauge arc behind a ConstraintLayout's children, with a sweep in proportion to value out
 * of maxValue. Setting value clamps it, recomputes the sweep and redraws. fanChecked switches
 * between the styled colors and the gray pair and also redraws. The arc is painted in onDraw,
 * which runs before the children are drawn, so they appear on top of it.
 */
package com.pelvavo.ishow.ui.user.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvavo.ishow.R

class FanChartView : ConstraintLayout {
    //画笔
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    //起始点
    private val startAngle = 140f

    //万
    var value = 100000
        set(value) {
            // Clamped to 0..maxValue and then scaled: value 50000 with maxValue 100000 gives 260 *
            // 50000 / 100000 = 130 degrees, and 150000 is cut to 100000 for the full 260.
            field = if (value > maxValue) maxValue else if (value < 0) 0 else value
            sweepAngle = maxSweepAngle * field / maxValue
            invalidate()
        }
    var maxValue = 100000

    //最大范围
    private val maxSweepAngle = 260f

    //range
    private var sweepAngle = 0f

    private var startColor = Color.parseColor("#631409")
    private var endColor = Color.parseColor("#FF5C00")
    private var startColorGray = Color.parseColor("#151515")
    private var endColorGray = Color.parseColor("#373D3F")

    var fanChecked = true
        set(value) {
            field = value
            invalidate()
        }

    init {
        // A ViewGroup skips onDraw unless told otherwise: the arc is drawn in onDraw.
        setWillNotDraw(false)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.FanChartView)
        startColor = array.getColor(2, startColor)
        endColor = array.getColor(0, endColor)
        fanChecked = array.getBoolean(1, true)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        val centerX = 1.0f * width / 2
        val centerY = 1.0f * width / 2

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.15f * width

        // The stroke is centered on this radius, so with width 200 the band runs from 65 to 95 px
        // out of a 100 px half width.
        val r = 0.4f * width
        val startColor = if (fanChecked) startColor else startColorGray
        val endColor = if (fanChecked) endColor else endColorGray
        val colors = intArrayOf(endColor, endColor, startColor, endColor)
        // Stops 0, 0.1, 0.375 and 1 fall at 0, 36, 135 and 360 degrees: endColor up to 36,
        // blending into startColor at 135, near where the arc starts at 140, then back toward
        // endColor.
        val gradient = SweepGradient(centerX, centerY, colors, floatArrayOf(0f, 0.1f, 0.375f, 1f))
        paint.shader = gradient
        // Angles run clockwise from 3 o'clock, so a full 260-degree sweep from 140 ends at 40,
        // leaving a 100-degree gap centered on the bottom.
        canvas.drawArc(
            RectF(centerX - r, centerY - r, centerX + r, centerY + r),
            startAngle,
            sweepAngle,
            false,
            paint
        )
        super.onDraw(canvas)
    }
}
