/*
 * A full-screen dialog that lists a crew's announcements and ties together the presenter, the
 * adapter, the RecyclerView and the announcement editor. show builds the fragment and its
 * presenter, whose init sets this.presenter, and then adds the fragment by tag. Between
 * onCreateView and onDestroyView the fragment listens on EventBus, and every AnnounceEditEvent
 * reloads page 1 so that saved edits appear. filmCrewIdCode survives recreation through the
 * saved-state bundle.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce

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
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce.edit.AnnounceEditEvent
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.announce.edit.AnnounceEditFrag

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AnnounceListFrag(var filmCrewIdCode: String = "") : FullScreenDialogFragment(),
    AnnounceListContract.AnnounceListView {

    private lateinit var presenter: AnnounceListContract.AnnounceListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the system recreates the fragment, the constructor default "" is used, so the id is
        // restored here before the presenter is built.
        savedInstanceState?.getString("film_crew_id_code")?.let { filmCrewIdCode = it }
        // The new presenter assigns itself through setPresenter in its init, so the constructed
        // object does not need to be stored.
        if (!::presenter.isInitialized) AnnounceListContract.AnnounceListPresenter(this, filmCrewIdCode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("film_crew_id_code", filmCrewIdCode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration is paired with unregister in onDestroyView, so edit events arrive only
        // while this view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_crew_announce_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEditEvent(event: AnnounceEditEvent) {
        // presenter is lateinit. It is set when show() constructs the presenter, before the
        // fragment is added, or in onCreate when the system recreates the fragment.
        presenter.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_announce).layoutManager =
            LinearLayoutManager(context)
        // Each view creation makes a new adapter and hands it to the presenter, replacing any
        // earlier one. The adapter also gets the activity that its edit taps need.
        val adapter = AnnounceListAdapter().also {
            it.activity = activity
            presenter.adapter = it
        }
        requireView().findViewById<RecyclerView>(R.id.rv_announce).adapter = adapter
        // Loads page 1 every time the view is created, including after recreation.
        presenter.refresh()
        requireView().findViewById<ImageView>(R.id.iv_add_announce).setOnClickListener {
            activity?.let { act ->
                AnnounceEditFrag.show(act, "", filmCrewIdCode)
            }
        }
    }

    override fun setPresenter(presenter: AnnounceListContract.AnnounceListPresenter) {
        this.presenter = presenter
    }

    override fun onSuccess() {

    }

    override fun onError() {

    }

    companion object {
        fun show(act: FragmentActivity, crewIdCode: String) {
            val frag = AnnounceListFrag(crewIdCode).also {
                AnnounceListContract.AnnounceListPresenter(it, crewIdCode)
            }
            // The fragment is added by tag without a container, and commit only schedules the
            // transaction.
            act.supportFragmentManager.beginTransaction().add(frag, "crew_announce").commit()
        }
    }
}
