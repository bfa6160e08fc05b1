/*
 * Shows one user's avatar and nickname, a report link and a block/unblock toggle. Arguments set by
 * newInstance are read back in onViewCreated, and loadUserInfo then asks the server for the
 * current blocked state. hasBlacked is shared by that callback, the toggle's callbacks and
 * setBlackStyle, which relabels the toggle from it. The toggle confirms through a dialog, calls
 * black or blackCancel, and flips hasBlacked only when the call succeeds.
 */
package com.pelvavo.ishow.ui.easemob

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.repository.network.request.BaseUserRequest
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.UserBasicResponse
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.util.DialogUtil
import com.pelvavo.ishow.util.ImageHelper
import com.pelvavo.ishow.util.Router
import com.pelvavo.ishow.util.ToastHelper

import de.hdodenhof.circleimageview.CircleImageView

class ChatMoreFragment : BaseFragment(){

    private var userIdCode: String? = null

    private var avatar: String? = null

    private var nickname: String? = null

    /**
     * Starts false, so until userBasic answers, or if it fails, a tap takes the block path and the
     * button keeps its layout label.
     */
    var hasBlacked = false

    companion object {
        /**
         * The keys stored here must match the ones read in onViewCreated; keeping the values in
         * arguments lets them be read again when the fragment is recreated.
         */
        fun newInstance(userIdCode: String,
                        avatar: String,
                        nickname: String): ChatMoreFragment{
            val fragment = ChatMoreFragment()
            val bundle = Bundle()
            bundle.putString("userIdCode", userIdCode)
            bundle.putString("avatar", avatar)
            bundle.putString("nickname", nickname)
            fragment.arguments = bundle

            return fragment
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_chat_more, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // arguments!! assumes the fragment was made through newInstance; one created any other way
        // throws here.
        userIdCode = arguments!!.getString("userIdCode")
        avatar = arguments!!.getString("avatar")
        nickname = arguments!!.getString("nickname")

        // The request starts before the listeners are set; its callback reaches the view only
        // through setBlackStyle, which tolerates a destroyed view.
        loadUserInfo()

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            activity!!.finish()
        }

        ImageHelper.bindImage(requireView().findViewById<CircleImageView>(R.id.iv_avatar), avatar, R.drawable.avatar_default)

        val tvNickname = requireView().findViewById<TextView>(R.id.tv_nickname)
        tvNickname.text = nickname

        requireView().findViewById<TextView>(R.id.tv_report).setOnClickListener{
            // If getUrlBean() or its reportUrl is null, the tap does nothing.
            var reportUrl = UrlHelper.getInstance().getUrlBean()?.reportUrl
            if (reportUrl != null){
                // The two parameters are joined with "?"; for id abc the URL gains
                // "?objectType=5&objectIdCode=abc".
                reportUrl += "?objectType=5&objectIdCode=$userIdCode"
                Router.goWeb(context!!, reportUrl)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_black).setOnClickListener {
            val request = BaseUserRequest(userIdCode!!)
            // The current flag picks both the dialog variant (false here, true below) and the
            // endpoint; since the flag and label change only in onSuccess, a failed call leaves
            // both as they were.
            if (hasBlacked){
                DialogUtil.showBlackDialog(context!!, false, object : DialogUtil.DialogListener{
                    override fun onConfirm() {
                        RemoteRepository.getInstance().blackCancel(request, object : RemoteRepository.RequestListener<BaseResponse>{
                            override fun onSuccess(data: BaseResponse) {
                                ToastHelper.toast("已解除拉黑")
                                hasBlacked = false
                                setBlackStyle()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastHelper.toast("解除拉黑失败, 请检查网络")
                            }

                        })
                    }

                })

            } else {
                DialogUtil.showBlackDialog(context!!, true, object : DialogUtil.DialogListener{
                    override fun onConfirm() {
                        RemoteRepository.getInstance().black(request, object : RemoteRepository.RequestListener<BaseResponse>{
                            override fun onSuccess(data: BaseResponse) {
                                ToastHelper.toast("已拉黑")
                                hasBlacked = true
                                setBlackStyle()
                            }

                            override fun onFailure(code: Int, msg: String) {
                                ToastHelper.toast("拉黑失败，请检查网络")
                            }

                        })
                    }

                })
            }
        }

    }

    /**
     * Returns without effect once the view is gone, because the network callbacks that call this
     * can arrive after the view is destroyed.
     */
    fun setBlackStyle(){
        val root = view ?: return
        if (hasBlacked){
            root.findViewById<TextView>(R.id.tv_black).text = "解除拉黑"
        } else {
            root.findViewById<TextView>(R.id.tv_black).text = "拉黑"
        }
    }

    private fun loadUserInfo() {
        // No request is made for a null or empty id, so hasBlacked stays false.
        if (TextUtils.isEmpty(userIdCode))
            return
        RemoteRepository.getInstance().userBasic(BaseUserRequest(userIdCode!!), object : RemoteRepository.RequestListener<UserBasicResponse>{
            override fun onSuccess(data: UserBasicResponse) {
                val basicBean = data.data
                // A missing data payload counts as not blocked.
                hasBlacked = basicBean?.hasBlacked ?: false
                setBlackStyle()
            }

            // Failures are ignored, leaving hasBlacked and the label at their defaults.
            override fun onFailure(code: Int, msg: String) {
            }

        })
    }

}
