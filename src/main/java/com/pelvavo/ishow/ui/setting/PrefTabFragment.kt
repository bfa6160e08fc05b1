/*
 * Shows a full-screen dialog offering two front-page tabs and passes a tap to the presenter. show
 * creates the fragment and builds a presenter for it, which sets itself through the presenter
 * setter. It then adds the fragment by tag, without a container. onViewCreated builds a presenter
 * again only if none is attached, for example after the fragment is recreated.
 */
package com.pelvavo.ishow.ui.setting

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment

class PrefTabFragment : FullScreenDialogFragment(), PrefTabContract.PrefTabView {

    /**
     * Backing field for presenter; the getter throws while it is still null.
     */
    private var present: PrefTabContract.PrefTabPresenter? = null

    companion object {
        fun show(activity: FragmentActivity) {
            val fragment = PrefTabFragment()
            PrefTabContract.PrefTabPresenter(fragment)

            // commitAllowingStateLoss lets this run after the activity saved its state, though the
            // add can then be lost on restore.
            activity.supportFragmentManager.beginTransaction()
                .add(fragment, "PrefTab")
                .commitAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A zero color is fully transparent, so only the inflated layout shows.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
        return inflater.inflate(R.layout.frag_pref_front_tabs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (present == null) PrefTabContract.PrefTabPresenter(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_choose_announce)
            .setOnClickListener { present?.updateTabIndex(PrefTabUtil.TAB_INDEX_FILM_CREW) }

        requireView().findViewById<ConstraintLayout>(R.id.layout_choose_recommend)
            .setOnClickListener { present?.updateTabIndex(PrefTabUtil.TAB_INDEX_RECOMMEND) }
    }

    override var presenter: PrefTabContract.PrefTabPresenter
        get() = present!!
        set(presenter) {
            present = presenter
        }

    /**
     * Called by the presenter once a tab is picked.
     */
    override fun quit() {
        dismiss()
    }
}
