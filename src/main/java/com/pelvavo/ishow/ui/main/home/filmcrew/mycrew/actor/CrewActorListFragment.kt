/*
 * Shows a full-screen dialog with two actor lists for one film crew, a recommended list and an
 * invited list. Each list is backed by a CrewActorListAdapter that shares this fragment's
 * presenter. The crew id comes in through the constructor, is saved in the instance state and is
 * read back on recreation. While the view exists, the fragment listens on the default EventBus for
 * InviteEvent and passes each event to both adapters.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.actor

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
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.actor.invite.InviteEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CrewActorListFragment(var filmCrewIdCode: String = "") : FullScreenDialogFragment(),
    CrewActorListContract.CrewActorView {
    /**
     * Stays null until setPresenter is called; every use below goes through ?., so without a
     * presenter the lists get no adapters and nothing is refreshed.
     */
    private var presenter: CrewActorListContract.CrewActorPresenter? = null

    companion object {

        /**
         * Builds the fragment with the crew id and constructs a presenter for it before the
         * transaction; the fragment is added by tag with no container view.
         */
        fun show(act: FragmentActivity, crewIdCode: String) {
            val f = CrewActorListFragment(crewIdCode)
            CrewActorListContract.CrewActorPresenter(f)
            act.supportFragmentManager.beginTransaction()
                .add(f, "crew_actor")
                .commit()
        }
    }

    override fun showLoading() {

    }

    override fun onSuccess() {

    }

    override fun onError() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment is built with the default empty id, so the id stored in
        // onSaveInstanceState is restored here.
        savedInstanceState?.getString("film_crew_id_code")?.let { filmCrewIdCode = it }
        // A presenter is constructed for this view only when none has been set yet.
        if (presenter == null) CrewActorListContract.CrewActorPresenter(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("film_crew_id_code", filmCrewIdCode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration here is paired with unregister in onDestroyView, so events arrive only
        // while the view and its adapters exist.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_crew_actor_list, container, false)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onInviteEvent(event: InviteEvent) {
        // Either adapter is still null before onViewCreated has run, and the ?. calls then skip
        // it.
        presenter?.adapterInvited?.onInviteEvent(event)
        presenter?.adapterRecommend?.onInviteEvent(event)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_actor_recommend)
            .layoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.rv_actor_invited)
            .layoutManager = LinearLayoutManager(context)
        presenter?.apply {
            // The recommended list gets type 0 and the invited list type 1; both use the same crew
            // id and presenter.
            adapterRecommend = CrewActorListAdapter(0, filmCrewIdCode)
            adapterRecommend?.presenter = this
            requireView().findViewById<RecyclerView>(R.id.rv_actor_recommend)
                .adapter = adapterRecommend
            adapterInvited = CrewActorListAdapter(1, filmCrewIdCode)
            adapterInvited?.presenter = this@CrewActorListFragment.presenter
            requireView().findViewById<RecyclerView>(R.id.rv_actor_invited)
                .adapter =
                adapterInvited
            // Called only after both adapters are set on the presenter and attached to their
            // RecyclerViews.
            refresh(filmCrewIdCode)
        }
    }

    override fun setPresenter(presenter: CrewActorListContract.CrewActorPresenter) {
        this.presenter = presenter
    }
}
