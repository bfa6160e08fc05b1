/*
 * Shows a full-screen dialog that lists one user's videos through a UserVideosView set to type 3.
 * The companion show() puts the user id into the arguments bundle and adds the fragment by tag.
 * onViewCreated then reads that id back, and init() wires the back button to dismiss and
 * configures the list view before loading it.
 */
package com.pelvavo.ishow.ui.user.collect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.ui.user.video.UserVideosView

class CollectFragment : FullScreenDialogFragment() {

    private var userId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.new_frag_collect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the arguments bundle set by show(); without one, the !! throws.
        userId = arguments!!.getString("userId")
        init()
    }

    private fun init() {
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener { dismiss() }
        // The user id and type are set before init() and refresh() are called on the same view.
        requireView().findViewById<UserVideosView>(R.id.user_video_view_collect).setUserIdCode(userId)
        requireView().findViewById<UserVideosView>(R.id.user_video_view_collect).setType(3)
        requireView().findViewById<UserVideosView>(R.id.user_video_view_collect).init()
        requireView().findViewById<UserVideosView>(R.id.user_video_view_collect).refresh()
    }

    companion object {

        fun show(activity: FragmentActivity, userId: String) {
            val frag = CollectFragment()
            val bundle = Bundle()
            bundle.putString("userId", userId)
            frag.arguments = bundle
            // The fragment is added under the tag "collect" with no container view, and commit()
            // schedules the transaction instead of running it at once.
            activity.supportFragmentManager.beginTransaction().add(frag, "collect").commit()
        }
    }
}
