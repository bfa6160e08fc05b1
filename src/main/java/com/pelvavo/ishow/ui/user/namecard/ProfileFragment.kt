/*
 * Shows the logged-in user's profile as a completion percentage plus a NameCardView for the same
 * user. The percentage comes from the bean handed in by newInstance; when that bean is null, it
 * comes from a userBasic request instead. Edit events received over EventBus reload the percentage
 * and redraw the card. Registration with EventBus happens in onCreateView and is undone in
 * onDestroyView, so events are handled only while the view exists.
 */
package com.pelvavo.ishow.ui.user.namecard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.LoginManager
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.UserBasicResponse
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.user.namecard.basic.BasicEditEvent
import com.pelvavo.ishow.ui.user.namecard.item.ItemEditEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ProfileFragment : BackPressedFragment() {
    var basicBean: UserBasicResponse.UserBasicBean? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EventBus.getDefault().register(this)
        return inflater.inflate(
            R.layout.frag_profile,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            activity?.finish()
        }
        if (basicBean != null) {
            requireView().findViewById<TextView>(R.id.tv_complete_percent).text =
                "总完成度：" + basicBean!!.completePercent + "%"
        } else {
            loadProfile()
        }

        // Id and activity must be set before refresh, since refresh dereferences the id and
        // setStyle checks the activity type to decide on the edit buttons.
        requireView().findViewById<NameCardView>(R.id.name_card_view).setUserIdCode(LoginManager.getInstance().userIdCode!!)
        requireView().findViewById<NameCardView>(R.id.name_card_view).activity = activity
        requireView().findViewById<NameCardView>(R.id.name_card_view).refresh()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onBasicEditEvent(event: BasicEditEvent) {
        // Only the percentage is fetched again; bindCard redraws from the card the view already
        // holds without requesting it anew.
        loadProfile()
        requireView().findViewById<NameCardView>(R.id.name_card_view).bindCard()
    }

    @Subscribe
    fun onItemEditEvent(event: ItemEditEvent) {
        // Handled the same way as a basic edit.
        loadProfile()
        requireView().findViewById<NameCardView>(R.id.name_card_view).bindCard()
    }

    private fun loadProfile() {
        RemoteRepository.getInstance()
            .userBasic(
                BaseUserRequest(LoginManager.getInstance().userIdCode!!),
                object : RemoteRepository.RequestListener<UserBasicResponse> {
                    // view can be null if the response arrives after the view is gone, and the
                    // update is then skipped; a null percentage also leaves the text unchanged.
                    override fun onSuccess(data: UserBasicResponse?) {
                        data?.data?.completePercent?.let {
                            view?.findViewById<TextView>(R.id.tv_complete_percent)?.text =
                                "总完成度：" + it + "%"
                        }
                    }

                    // Failures leave the current percentage text as it is.
                    override fun onFailure(code: Int, msg: String) {
                    }
                })
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    companion object {
        /**
         * Stores the bean in the basicBean field for onViewCreated to read; null makes the
         * fragment load the data itself.
         */
        fun newInstance(basicBean: UserBasicResponse.UserBasicBean?): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.basicBean = basicBean
            return fragment
        }
    }
}
