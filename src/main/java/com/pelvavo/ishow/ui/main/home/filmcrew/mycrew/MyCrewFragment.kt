/*
 * Shows the user's own crews as a full-screen dialog. The header shows the logged-in avatar and
 * nickname, and MyCrewPresenter fills a RecyclerView through a MyCrewAdapter. The presenter is
 * attached either by show or, when the fragment is created some other way, in onCreateView.
 * onViewCreated then hands the adapter to the presenter and starts the first load. While its view
 * exists, the fragment listens on the default EventBus: it passes crew status events to the
 * adapter and reloads from page 1 after a crew edit.
 */
package com.pelvavo.ishow.ui.main.home.filmcrew.mycrew

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.FullScreenDialogFragment
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewStatusRequest
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.edit.CrewEditEvent
import com.pelvavo.ishow.ui.main.home.filmcrew.mycrew.edit.CrewEditFragment
import com.pelvavo.ishow.ui.user.UserFragment
import com.pelvavo.ishow.util.ImageHelper

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyCrewFragment : FullScreenDialogFragment(), MyCrewContract.MyCrewView {

    private lateinit var presenter: MyCrewContract.MyCrewPresenter

    override fun setPresenter(presenter: MyCrewContract.MyCrewPresenter) {
        this.presenter = presenter
    }

    private var adapter: MyCrewAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Creating the presenter is enough, because its init calls setPresenter. Doing this before
        // registering makes sure presenter is set by the time any event handler runs.
        if (!::presenter.isInitialized) MyCrewContract.MyCrewPresenter(this)
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_my_crew, container, false)
    }

    @Subscribe
    fun onCrewStatusEvent(event: CrewStatusRequest) {
        // Events are ignored until onViewCreated has created the adapter.
        adapter?.onStatusEvent(event)
    }

    @Subscribe
    fun onCrewEditEvent(event: CrewEditEvent) {
        presenter.refresh()
    }

    override fun onDestroyView() {
        // This matches the registration in onCreateView, so each new view registers exactly once.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }
        ImageHelper.bindImage(view.findViewById<CircleImageView>(R.id.iv_avatar), LoginManager.getInstance().avatar)
        view.findViewById<TextView>(R.id.tv_name).text =UserFragment.Companion.basicBean?.nickname
        view.findViewById<TextView>(R.id.tv_create_crew).setOnClickListener {
            CrewEditFragment.Companion.show(activity!!, null)
        }
        val layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rv_my_crews).layoutManager = layoutManager
        adapter = MyCrewAdapter(activity!!)
        view.findViewById<RecyclerView>(R.id.rv_my_crews).adapter = adapter
        // The adapter must reach the presenter before refresh, or the first page has nowhere to
        // go.
        presenter.adapter = adapter
        presenter.refresh()
    }

    private fun showLoading(show: Boolean) {
    }

    override fun onSuccess(list: ArrayList<CrewBean>) {
        showLoading(false)
    }

    override fun onFail() {
        showLoading(false)
    }

    companion object {
        fun show(activity: FragmentActivity) {
            val fragment = MyCrewFragment()
            // The presenter binds itself to the fragment in its init, so the fragment already has
            // it before onCreateView.
            MyCrewContract.MyCrewPresenter(fragment)
            activity.supportFragmentManager.beginTransaction().add(fragment, "my_crew").commit()
        }
    }
}
