/*
 * Shows one crew's announcements in a full-screen dialog with a back button and an add button, and
 * refreshes the list when an edit event arrives. show builds the fragment and its presenter before
 * adding it. onCreate builds a presenter only when none exists, using the crew id restored from
 * saved state. onViewCreated creates the adapter, links it with the presenter in both directions
 * and starts the first load. EventBus delivery is limited to the span from onCreateView to
 * onDestroyView.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce.AnnounceListContract.AnnounceListPresenter
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce.edit.AnnounceEditEvent
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.announce.edit.AnnounceEditFrag

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The platform recreates fragments through the no-argument form, so in that case the id comes back
 * through onCreate's saved state.
 */
class AnnounceListFrag(var filmCrewIdCode: String = "") : FullScreenDialogFragment(), AnnounceListContract.AnnounceListView {

    companion object {

        fun show(act: FragmentActivity, crewIdCode: String) {
            val frg = AnnounceListFrag(crewIdCode)
            // The presenter's init assigns frg.presenter, so the new object need not be kept here.
            AnnounceListPresenter(frg, crewIdCode)
            act.supportFragmentManager.beginTransaction().apply {
                add(frg, "crew_announce")
                commit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getString("film_crew_id_code")?.let { filmCrewIdCode = it }
        // The check keeps the presenter that show already attached.
        if (!::presenter.isInitialized) AnnounceListPresenter(this, filmCrewIdCode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("film_crew_id_code", filmCrewIdCode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with unregister in onDestroyView, so edit events only trigger refreshes while the
        // list view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_crew_announce_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEditEvent(event: AnnounceEditEvent) {
        presenter.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<RecyclerView>(R.id.rv_announce).apply {
            layoutManager = LinearLayoutManager(this@AnnounceListFrag.context)
            // The adapter needs the presenter for loadMore and the presenter needs the adapter for
            // results; both must be linked before the refresh below.
            presenter.adapter = AnnounceListAdapter().apply {
                activity = this@AnnounceListFrag.activity
                presenter = this@AnnounceListFrag.presenter
            }
            adapter = presenter.adapter
        }

        // Loads page 1 and replaces the list.
        presenter.refresh()

        requireView().findViewById<ImageView>(R.id.iv_add_announce).setOnClickListener {
            // An empty announcement id paired with the crew id opens the edit screen for a new
            // announcement.
            activity?.let { AnnounceEditFrag.show(it, "", filmCrewIdCode) }
        }
    }

    override fun onSuccess() {

    }

    override fun onError() {

    }

    /**
     * Assigned by the presenter's init; reading it before show or onCreate has built a presenter
     * throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: AnnounceListPresenter
}
