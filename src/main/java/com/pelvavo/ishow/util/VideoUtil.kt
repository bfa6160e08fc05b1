/*
 * Grabs a representative frame from a video file and saves it as a timestamped JPEG, passing the
 * written result to the caller's listener.
 */
package com.pelvavo.ishow.util

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.IOException

object VideoUtil {

    @Throws(IOException::class)
    fun fetchVideoThumbnail(videoPath: String, listener: FileUtil.OnWrittenListener) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoPath)
            val bitmap: Bitmap? = retriever.frameAtTime
            val timeStamp = System.currentTimeMillis()
            FileUtil.writeBitmap(
                    "sample$timeStamp.jpg",
                    bitmap,
                    FileUtil.OnWrittenListener {
                        listener.onWritten(it)
                    })
        } catch (e: Exception) {
            // Any failure while reading the video gives the listener null.
            listener.onWritten(null)
        } finally {
            // Runs on both paths, freeing the retriever.
            retriever.release()
        }
    }
}
