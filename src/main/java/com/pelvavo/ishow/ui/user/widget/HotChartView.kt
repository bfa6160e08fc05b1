/*
 * Draws a fixed gauge: a thin full circle of radius width/4 with three concentric 200-degree arcs
 * stacked outward from it. Each ring's radius is the previous radius plus half of each of the two
 * strokes, so the bands touch without overlapping. Stroke sizes are given in dp and converted with
 * dp2px, and no state changes after construction.
 */
package com.pelvavo.ishow.ui.user.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class HotChartView : View {
    //画笔
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    //起始点
    private val startAngle = 145f

    /**
     * Starting at 145 degrees clockwise from 3 o'clock, the 200-degree sweep ends at 345 degrees.
     */
    private val sweepAngle = 190f + 10

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun onDraw(canvas: Canvas) {
        val centerX = 1.0f * width / 2
        val centerY = 1.0f * width / 2
        val r = 1.0f * width / 4
        val whiteWidth = dp2px(2f)
        val redWidth = dp2px(18f)
        val colors = intArrayOf(Color.parseColor("#ED0000"), Color.parseColor("#ED0000"))
        val gradient = SweepGradient(centerX, centerY, colors, null)
        paint.shader = gradient
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = whiteWidth
        canvas.drawCircle(centerX, centerY, r, paint)

        paint.strokeWidth = redWidth

        // With width 400 and density 1, r is 100 and the thin circle covers 99 to 101; this arc
        // has radius 110 and covers 101 to 119.
        val redRadius = r + whiteWidth / 2 + redWidth / 2
        val colors1 =
            intArrayOf(Color.parseColor("#FF5C00"), Color.parseColor("#FF5C00"), Color.parseColor("#631409"), Color.parseColor("#FF5C00"))
        val gradient1 = SweepGradient(centerX, centerY, colors1, floatArrayOf(0f, 0.1f, 0.375f, 1f))
        paint.shader = gradient1
        canvas.drawArc(
            RectF(centerX - redRadius, centerY - redRadius, centerX + redRadius, centerY + redRadius),
            startAngle,
            sweepAngle,
            false,
            paint
        )

        paint.shader = gradient
        paint.strokeWidth = whiteWidth
        // Continuing that example, this arc has radius 120 and covers 119 to 121.
        val whiteRadius = redRadius + redWidth / 2 + whiteWidth / 2
        canvas.drawArc(
            RectF(centerX - whiteRadius, centerY - whiteRadius, centerX + whiteRadius, centerY + whiteRadius),
            startAngle,
            sweepAngle,
            false,
            paint
        )

        paint.strokeWidth = whiteWidth * 2
        val colors2 = intArrayOf(Color.parseColor("#630D0D"), Color.parseColor("#630D0D"))
        val gradient2 = SweepGradient(centerX, centerY, colors2, null)
        paint.shader = gradient2
        // Its stroke is twice the thin width, so the radius adds half of each stroke: 120 + 1 + 2
        // = 123, covering 121 to 125.
        val darkRadius = whiteRadius + whiteWidth / 2 + whiteWidth * 2 / 2
        canvas.drawArc(
            RectF(centerX - darkRadius, centerY - darkRadius, centerX + darkRadius, centerY + darkRadius),
            startAngle,
            sweepAngle,
            false,
            paint
        )

    }

    private fun dp2px(dpValue: Float): Float {
        // applyDimension multiplies dp by the display density, e.g. 18 dp at density 2 gives 36
        // px.
        val scale = this.context.resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, scale)
    }
}
