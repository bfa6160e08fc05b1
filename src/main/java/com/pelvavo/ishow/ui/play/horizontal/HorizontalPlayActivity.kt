/*
 * Full-screen player for one video, opened through show() with the video and the playback time to
 * start from. onResume binds the video with the stored time and starts playing. onPause pauses and
 * saves the player's current time, so the next onResume binds from where it stopped. onStop stops
 * the player and onDestroy releases it.
 */
package com.pelvavo.ishow.ui.play.horizontal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.VideoBean
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.util.DisplayUtils
import kotlinx.android.synthetic.main.act_horizontal_play.*

class HorizontalPlayActivity : BaseActivity() {


    private val TAG = "HorizontalPlayActivity_zzz"

    private var bean: VideoBean? = null
    private var currentPlaybackTime = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the transparent status bar is set before the base
        // activity sets up the window.
        DisplayUtils.setStatusBarTransparent(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_horizontal_play)

        bean = intent.getSerializableExtra("videoBean") as VideoBean
        currentPlaybackTime = intent.getFloatExtra("currentPlaybackTime", 0f)
    }

    override fun onResume() {
        super.onResume()
        bean?.let {
            // On every resume, not only the first, the bean is bound again with the latest saved
            // time.
            horizontal_play_view.bindVideoInfo(it, currentPlaybackTime)
        }
        horizontal_play_view.startPlay()
    }


    override fun onPause() {
        super.onPause()
        horizontal_play_view.pausePlay()
        // Read after pausing, so the saved time is where playback actually stopped.
        currentPlaybackTime = horizontal_play_view.currentPlayTimeS
    }

    override fun onStop() {
        super.onStop()
        horizontal_play_view.stopPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        horizontal_play_view.release()
    }

    companion object {
        /**
         * The extra keys must match the ones read in onCreate, and VideoBean must be Serializable
         * for putExtra to take it.
         */
        fun show(context: Context, bean: VideoBean, currentPlaybackTime: Float) {
            val intent = Intent(context, HorizontalPlayActivity::class.java)
            intent.putExtra("videoBean", bean)
            intent.putExtra("currentPlaybackTime", currentPlaybackTime)
            context.startActivity(intent)
        }
    }


}
