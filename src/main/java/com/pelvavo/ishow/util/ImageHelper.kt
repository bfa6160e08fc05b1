/*
 * Loads images into ImageViews through Glide as bitmaps with animations turned off, using the
 * application context unless a context is passed in. Most bind methods return silently on a null
 * view; some also skip an empty url or a missing file. bindBlur loads at full size, blurs on a
 * worker thread through ThreadManager and EasyBlur, then posts the result back to the view. Small
 * helpers scale a color's alpha and encode a bitmap as PNG bytes.
 */
package com.pelvavo.ishow.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.common.ThreadManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.zhouwei.blurlibrary.EasyBlur
import java.io.ByteArrayOutputStream
import java.io.File

object ImageHelper {
    /**
     * A getter, so each access reads the application again. Glide loads started with it are tied
     * to the application rather than to an activity's lifecycle.
     */
    private val context: Context
        get() = ShowApplication.getApplication()

    fun bindImageLocal(imageView: ImageView?, localPath: String) {
        if (imageView == null) return
        val file = File(localPath)
        // A missing file leaves the view showing whatever it had before.
        if (file.exists()) {
            Glide.with(context).load(file).asBitmap().dontAnimate().into(imageView)
        }
    }

    fun bindImage(imageView: ImageView?, url: String?, listener: RequestListener<String, Bitmap>) {
        if (imageView == null || TextUtils.isEmpty(url)) return
        Glide.with(context).load(url).asBitmap().dontAnimate().listener(listener).into(imageView)
    }

    fun bindImage(imageView: ImageView?, url: String?) {
        if (imageView == null || TextUtils.isEmpty(url)) return
        Glide.with(context).load(url).asBitmap().dontAnimate().into(imageView)
    }

    fun bindImage(imageView: ImageView?, uri: Uri) {
        if (imageView == null) return
        Glide.with(context).load(uri).asBitmap().dontAnimate().into(imageView)
    }

    /**
     * Unlike the other url overloads, a null or empty url is not filtered here; it goes to Glide
     * with the error drawable set.
     */
    fun bindImage(imageView: ImageView?, url: String?, defaultResDrawable: Int) {
        if (imageView == null) return
        Glide.with(context).load(url).asBitmap().error(defaultResDrawable).dontAnimate().into(imageView)
    }

    fun bindImage(imageView: ImageView?, drawableId: Int) {
        if (imageView == null) return
        imageView.setImageResource(drawableId)
    }

    /**
     * Uses a SimpleTarget instead of into(imageView), so Glide does not manage the view itself.
     * The bitmap is posted to the view's message queue.
     */
    fun bindCover(imageView: ImageView, url: String) {
        Glide.with(context)
            .load(url)
            .asBitmap()
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>) {
                    if (resource == null) return
                    imageView.post { imageView.setImageBitmap(resource) }

                }
            })
    }

    fun bindBlur(context: Context?, view: ImageView?, url: String, defResId: Int) {
        if (context == null || view == null) return
        // An empty url skips the load entirely and shows defResId at once.
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defResId)
            return
        }
        try {
            Glide.with(context)
                .load(url)
                .asBitmap()
                .into(object : SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        if (resource == null) {
                            return
                        }
                        // Blur off the main thread, then show the result on the view's thread
                        ThreadManager.executeOnSubThread {
                            val bitmap = Bitmap.createBitmap(resource)
                            val blurred = blurBitmap(bitmap)
                            view.post { view.setImageBitmap(blurred) }
                        }
                    }
                })
        } catch (e: Exception) {
            // Only exceptions thrown while starting the load reach this block; failures inside the
            // worker thread do not.
            e.printStackTrace()
            view.post { view.setImageResource(defResId) }
        }


    }

    internal fun blurBitmap(resource: Bitmap): Bitmap {
        // The scale factor is width divided by 32. For example, a 640-pixel-wide bitmap gives 20,
        // and any width below 32 gives 0.
        val i = resource.width / 32
        val bitmap = EasyBlur.with(context).bitmap(resource).radius(10).scale(i).policy(EasyBlur.BlurPolicy.FAST_BLUR)
            .blur()
        return bitmap
    }

    fun changeAlpha(color: Int, fraction: Float): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Only alpha changes. For example, fraction 0.5 on alpha 255 gives 127, because 127.5 is
        // truncated toward zero.
        val alpha = (Color.alpha(color) * fraction).toInt()
        return Color.argb(alpha, red, green, blue)
    }

    fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        val bytes = baos.toByteArray()
        try {
            // The bytes are already copied out by toByteArray, and closing a ByteArrayOutputStream
            // has no effect on them.
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bytes
    }

}
