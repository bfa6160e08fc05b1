package com.pelvavo.ishow.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.pelvavo.ishow.util.DisplayUtils

/**
 * Loading overlay: a progress bar with the percent and an info line under it. Progress -1 means
 * no known progress (loading or failed): the bar runs indeterminate and only the info text shows.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val tvPercent = TextView(context)
    private val tvInfo = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.parseColor("#99000000"))
        progressBar.max = 100
        addView(progressBar, LayoutParams(DisplayUtils.dp2px(context, 160f), LayoutParams.WRAP_CONTENT))
        tvPercent.setTextColor(Color.WHITE)
        tvInfo.setTextColor(Color.WHITE)
        tvInfo.gravity = Gravity.CENTER
        addView(tvPercent)
        addView(tvInfo)
        setProgress(-1)
        setInfo(null)
    }

    /**
     * Percent 0..100, or -1 for unknown progress.
     */
    fun setProgress(progress: Int) {
        progressBar.isIndeterminate = progress < 0
        if (progress >= 0) {
            progressBar.progress = progress
        }
        tvPercent.text = if (progress < 0) "" else "$progress%"
        tvPercent.visibility = if (progress < 0) GONE else VISIBLE
    }

    /**
     * Fraction 0f..1f.
     */
    fun setProgress(progress: Float) {
        setProgress((progress * 100).toInt().coerceIn(0, 100))
    }

    fun setInfo(info: String?) {
        tvInfo.text = info
        tvInfo.visibility = if (info.isNullOrEmpty()) GONE else VISIBLE
    }
}
