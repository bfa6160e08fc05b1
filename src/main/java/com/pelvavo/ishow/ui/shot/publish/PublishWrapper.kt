/*
 * Holds the cover path, video path and signature for an upload, plus one TXUGCPublish built on the
 * application context. publishVideo copies the current values into a new publish param and starts
 * the upload. Results go to the listener passed to setListener, so the listener and fields should
 * be set before publishVideo. One instance is shared through getInstance.
 */
package com.pelvavo.ishow.ui.shot.publish

import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.repository.videoupload.TXUGCPublish
import com.pelvavo.ishow.repository.videoupload.TXUGCPublishTypeDef

/**
 * 视频发布多交给封装类
 */
class PublishWrapper private constructor() {

    /**
     * 封面地址
     */
    var coverPath: String? = null
    /**
     * 视频地址
     */
    var videoPath: String? = null
    /**
     * 签名
     */
    var signature: String? = null

    /**
     * Uses the application context, so the publisher does not depend on any activity's lifetime.
     */
    private val txUgcPublish: TXUGCPublish = TXUGCPublish(ShowApplication.getApplication())

    fun publishVideo() {
        // The param reads the fields at call time, so assigning new paths afterwards does not
        // change an upload that has already started.
        val publishParam = TXUGCPublishTypeDef.TXPublishParam().apply {
            this.signature = this@PublishWrapper.signature
            this.videoPath = this@PublishWrapper.videoPath
            this.coverPath = this@PublishWrapper.coverPath
        }
        txUgcPublish.publishVideo(publishParam)
    }

    fun setListener(listener: TXUGCPublishTypeDef.ITXVideoPublishListener) {
        txUgcPublish.setListener(listener)
    }

    companion object {
        private const val TAG = "PublishWrapper"

        private var instance: PublishWrapper? = null

        /**
         * Created on the first call and returned on every later call.
         */
        fun getInstance(): PublishWrapper {
            if (instance == null) {
                instance = PublishWrapper()
            }
            return instance!!
        }
    }
}
