/*
 * Shows the signed-in user's crews as a full-screen dialog with a back button, avatar, nickname
 * and a create-crew entry. show() builds the fragment and its presenter before adding it.
 * onViewCreated wires a new adapter into both the list and the presenter, then loads the first
 * page. EventBus is registered in onCreateView and unregistered in onDestroyView. Only while the
 * view exists are crew status events forwarded to the adapter and crew edit events turned into a
 * full refresh.
 */
package com.pelvavo.ishow.ui.main.filmcrew.mycrew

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
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.edit.CrewEditEvent
import com.pelvavo.ishow.ui.main.filmcrew.mycrew.edit.CrewEditFragment
import com.pelvavo.ishow.ui.user.UserFragment
import com.pelvavo.ishow.util.ImageHelper
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MyCrewFragment : FullScreenDialogFragment(), MyCrewContract.MyCrewView {

    /**
     * Assigned by the presenter's constructor, not by this class.
     */
    override lateinit var presenter: MyCrewContract.MyCrewPresenter

    private var adapter: MyCrewAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.frag_my_crew, container, false)
    }

    @Subscribe
    fun onCrewStatusEvent(event: CrewStatusRequest) {
        adapter?.onStatusEvent(event)
    }

    @Subscribe
    fun onCrewEditEvent(event: CrewEditEvent) {
        // An edit may change any row, so the list is reloaded from page 1.
        presenter.refresh()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismiss()
        }

        //头像
        ImageHelper.bindImage(requireView().findViewById<CircleImageView>(R.id.iv_avatar), LoginManager.getInstance().avatar)

        //昵称
        requireView().findViewById<TextView>(R.id.tv_name).text = UserFragment.basicBean?.nickname

        //+创建组队
        requireView().findViewById<TextView>(R.id.tv_create_crew).setOnClickListener {
            CrewEditFragment.show(requireActivity(), null)
        }

        val manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_my_crews).layoutManager = manager

        adapter = MyCrewAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_my_crews).adapter = adapter

        // Covers a fragment instance not built through show(), which has no presenter yet.
        if (!::presenter.isInitialized) {
            MyCrewContract.MyCrewPresenter(this)
        }
        // Must come after the adapter is created, because the setter links the adapter back to the
        // presenter and refresh binds the first page into it.
        presenter.adapter = adapter

        presenter.refresh()
    }

    override fun onSuccess(list: ArrayList<CrewBean>) {
        showLoading(false)
    }

    override fun onFail() {
        showLoading(false)
    }

    private fun showLoading(show: Boolean) {

    }


    companion object {

        fun show(activity: FragmentActivity) {
            val fragment = MyCrewFragment()
            // The presenter constructor assigns itself to fragment.presenter, so the fragment has
            // its presenter before the transaction runs.
            MyCrewContract.MyCrewPresenter(fragment)
            activity.supportFragmentManager.beginTransaction().add(fragment, "my_crew").commit()
        }
    }
}
