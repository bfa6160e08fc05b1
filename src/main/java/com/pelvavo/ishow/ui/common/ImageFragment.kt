/*
 * Shows one image full screen, with a back button that dismisses it and an optional avatar-change
 * area. show creates the fragment, stores the URL and flag directly on the instance and adds it by
 * tag. onViewCreated then reads those values to reveal the change area and to start a Glide bitmap
 * load into the zoomable image view. The loading view is hidden once the bitmap is set.
 */
package com.pelvavo.ishow.ui.common

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment
import com.pelvavo.ishow.ui.widget.LoadingView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.ortiz.touchview.TouchImageView

class ImageFragment : FullScreenDialogFragment() {

    private var avatarUrl: String? = null
    private var showChangeAvatar = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener { _ ->
            dismiss()
        }

        // The change area is made visible and clickable only when show received showChangeAvatar
        // true; otherwise it keeps the visibility set in the layout.
        if (showChangeAvatar) {
            view.findViewById<ConstraintLayout>(R.id.cl_change).visibility = View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.cl_change).setOnClickListener { _ ->
                FileChooseFragment.show(activity!!, FileChooseFragment.FROM_USER_AVATAR, 1)
                dismiss()
            }
        }

        view.findViewById<LoadingView>(R.id.loading_view).setProgress(-1)

        // With no URL nothing is loaded, so the loading view stays on screen.
        if (TextUtils.isEmpty(avatarUrl)) return

        Glide.with(activity).load(avatarUrl).asBitmap().dontAnimate().into(object : ImageViewTarget<Bitmap>(view.findViewById<TouchImageView>(R.id.iv_image)) {
            // Looks the image view up again through the fragment instead of using the target's own
            // view, and hides the loading view only after the bitmap is set.
            override fun setResource(resource: Bitmap) {
                // The fragment's view may already be gone when the image arrives
                val root = this@ImageFragment.view ?: return
                root.findViewById<TouchImageView>(R.id.iv_image)?.setImageBitmap(resource)
                root.findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
            }
        })
    }

    companion object {

        private const val TAG = "ImageFragment"

        fun show(activity: FragmentActivity, url: String?, showChangeAvatar: Boolean = false) {
            val fragment = ImageFragment()
            fragment.avatarUrl = url
            fragment.showChangeAvatar = showChangeAvatar
            // commit only schedules the transaction, so onViewCreated runs later and finds both
            // fields already set.
            activity.supportFragmentManager.beginTransaction().add(fragment, "image_frag").commit()
        }
    }
}
