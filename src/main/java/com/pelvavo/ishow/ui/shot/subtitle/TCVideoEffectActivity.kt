package com.pelvavo.ishow.ui.shot.subtitle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper
import com.tencent.ugc.TXVideoEditConstants

/**
 * Subtitle screen of the cut page. The typed line is drawn into a bitmap and laid over the lower
 * part of the edited video through the editor's watermark; an empty line changes nothing.
 */
class TCVideoEffectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_video_effect)
        findViewById<View>(R.id.tv_effect_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_effect_ok).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_subtitle).text.toString().trim()
            if (text.isNotEmpty()) {
                val rect = TXVideoEditConstants.TXRect()
                rect.x = 0.1f
                rect.y = 0.8f
                rect.width = 0.8f
                EditorWrapper.getInstance().setWaterMark(subtitleBitmap(text), rect)
            }
            finish()
        }
    }

    /**
     * White text with a dark shadow, centred on a transparent 720 x 96 bitmap; long text is drawn
     * smaller to fit.
     */
    private fun subtitleBitmap(text: String): Bitmap {
        val bitmap = Bitmap.createBitmap(720, 96, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        paint.textSize = 48f
        paint.textAlign = Paint.Align.CENTER
        paint.setShadowLayer(4f, 2f, 2f, Color.BLACK)
        val textWidth = paint.measureText(text)
        if (textWidth > 700) {
            paint.textSize = 48f * 700 / textWidth
        }
        val baseline = (bitmap.height - paint.ascent() - paint.descent()) / 2
        Canvas(bitmap).drawText(text, bitmap.width / 2f, baseline, paint)
        return bitmap
    }
}
