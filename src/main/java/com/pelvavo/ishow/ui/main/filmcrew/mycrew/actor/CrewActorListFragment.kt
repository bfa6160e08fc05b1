/*
 * Shows a full-screen dialog listing a film crew's actors in two lists, recommended and invited,
 * and links both lists to one presenter. show() builds the fragment with the crew code, constructs
 * a presenter for it and adds the fragment by transaction. onCreate restores the crew code and
 * builds a presenter if none is set yet. onViewCreated creates one CrewActorListAdapter per list,
 * points each at the presenter and asks it to refresh. While the view exists, the fragment listens
 * on the default EventBus and passes each InviteEvent to both adapters.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor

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
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.actor.invite.InviteEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Desc: 剧组演员列表
 */
class CrewActorListFragment(
  var filmCrewIdCode: String = ""
) : FullScreenDialogFragment(), CrewActorListContract.CrewActorView {
  /**
   * Nothing in this class assigns this field; it must be filled when CrewActorPresenter is
   * constructed with this fragment, before onViewCreated reads it.
   */
  override lateinit var presenter: CrewActorListContract.CrewActorPresenter

  companion object {
    fun show(act: FragmentActivity, crewIdCode: String) {
      val crewFragment = CrewActorListFragment(crewIdCode)
      CrewActorListContract.CrewActorPresenter(crewFragment)
      act.supportFragmentManager
        .beginTransaction()
        .add(crewFragment, "crew_actor")
        .commit()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A fragment the framework recreates gets the default empty crew code from its constructor, so
    // the saved value replaces it here.
    savedInstanceState?.getString("film_crew_id_code")?.let { filmCrewIdCode = it }
    // After recreation show() is not called again, so a presenter is built here; this check stops
    // a second one when show() already made it.
    if (!::presenter.isInitialized) {
      CrewActorListContract.CrewActorPresenter(this)
    }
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
    // Registration here is paired with unregistering in onDestroyView, so each view registers
    // once.
    EventBus.getDefault().register(this)
    return inflater.inflate(R.layout.frag_crew_actor_list, container, false)
  }

  override fun onDestroyView() {
    EventBus.getDefault().unregister(this)
    super.onDestroyView()
  }

  /**
   * Both lists get every invite, so each adapter can update its own rows for the invited actor.
   */
  @Subscribe
  fun onInviteEvent(event: InviteEvent) {
    presenter?.adapterInvited?.onInviteEvent(event)
    presenter?.adapterRecommend?.onInviteEvent(event)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
      dismiss()
    }
    requireView().findViewById<RecyclerView>(R.id.rv_actor_recommend).layoutManager =
      LinearLayoutManager(context)
    requireView().findViewById<RecyclerView>(R.id.rv_actor_invited).layoutManager =
      LinearLayoutManager(context)
    presenter?.let { presenter ->
      // 0: recommended list, 1: invited list
      presenter.adapterRecommend = CrewActorListAdapter(0, filmCrewIdCode)
      presenter.adapterRecommend?.presenter = presenter
      requireView().findViewById<RecyclerView>(R.id.rv_actor_recommend).adapter =
        presenter.adapterRecommend
      presenter.adapterInvited = CrewActorListAdapter(1, filmCrewIdCode)
      presenter.adapterInvited?.presenter = this.presenter
      requireView().findViewById<RecyclerView>(R.id.rv_actor_invited).adapter =
        presenter.adapterInvited
      // The refresh runs only after both adapters are attached to the presenter and to their
      // RecyclerViews.
      presenter?.refresh(filmCrewIdCode)
    }
  }

  override fun showLoading() {
  }

  override fun onSuccess() {
  }

  override fun onError() {
  }
}
