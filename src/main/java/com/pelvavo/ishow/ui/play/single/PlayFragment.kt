/*
 * Plays one video by its id code. newInstance stores the id in the arguments, and onViewCreated
 * asks RemoteRepository for the video detail. A successful reply binds that info to the PlayView
 * and starts playback, while a failed request only shows the server message as a toast. The
 * fragment lifecycle then drives the same PlayView: onResume resumes it, onPause pauses it, onStop
 * stops it and onDestroyView releases it.
 */
package com.pelvavo.ishow.ui.play.single

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.VideoRequest
import com.pelvavo.ishow.repository.network.response.VideoDetailResponse
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.ui.play.PlayView

class PlayFragment : BaseFragment() {

  companion object {
    /**
     * Passing the id through the arguments Bundle, not a constructor, lets the framework restore
     * it when it recreates the fragment.
     */
    fun newInstance(videoIdCode: String): PlayFragment {
      val fragment = PlayFragment()
      val bundle = Bundle()
      bundle.putString("videoIdCode", videoIdCode)
      fragment.arguments = bundle
      return fragment
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.frag_play, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    view!!.findViewById<PlayView>(R.id.play_view).release()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    load()
    view.findViewById<ImageView>(R.id.iv_back).setOnClickListener { activity?.finish() }
  }

  private fun load() {
    val videoIdCode = arguments!!.getString("videoIdCode")
    val request =  VideoRequest(videoIdCode)
    RemoteRepository.getInstance().videoDetail(request, object : RemoteRepository.RequestListener<VideoDetailResponse> {
      override fun onSuccess(data: VideoDetailResponse) {
        // the view may already be gone when the response arrives
        (view ?: return).findViewById<PlayView>(R.id.play_view).apply {
          bindVideoInfo(data.data!!)
          startPlay()
        }
      }

      override fun onFailure(code: Int, msg: String) {
        // Once the fragment is detached, context is null and the toast is skipped.
        Toast.makeText(context ?: return, msg, Toast.LENGTH_SHORT).show()
      }
    })
  }

  override fun onResume() {
    super.onResume()
    view!!.findViewById<PlayView>(R.id.play_view).resumePlay()
  }

  override fun onPause() {
    super.onPause()
    view!!.findViewById<PlayView>(R.id.play_view).pausePlay()
  }

  override fun onStop() {
    super.onStop()
    view!!.findViewById<PlayView>(R.id.play_view).stopPlay()
  }

}
