/*
 * Opens the list of users that someone follows in a full-screen dialog. The id goes from show()
 * through the fragment arguments, and onViewCreated passes it to the UserFollowView before that
 * view's first load.
 */
package com.pelvavo.ishow.ui.user.follow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment

/**
 * Full-screen list of the users a user follows.
 */
class UserFollowFragment : FullScreenDialogFragment() {

    private var userIdCode: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_user_follow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws when the arguments bundle is absent, which happens if the fragment was
        // created without show(). A missing key only leaves the id null.
        userIdCode = arguments!!.getString("userIdCode")
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener { dismiss() }
        // The id is set before init(), which loads the first page.
        requireView().findViewById<UserFollowView>(R.id.user_follow_view).setUserIdCode(userIdCode)
        requireView().findViewById<UserFollowView>(R.id.user_follow_view).init()
    }

    companion object {

        fun show(activity: FragmentActivity?, userIdCode: String?) {
            val frag = UserFollowFragment()
            val bundle = Bundle()
            bundle.putString("userIdCode", userIdCode)
            frag.arguments = bundle
            // The fragment is added by tag with no container view, so the dialog uses its own
            // window. If activity is null, nothing is shown.
            activity?.supportFragmentManager?.beginTransaction()?.add(frag, "user_follow")?.commit()
        }
    }
}
