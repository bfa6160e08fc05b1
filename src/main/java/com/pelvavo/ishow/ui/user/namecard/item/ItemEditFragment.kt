/*
 * Edits one text field of the user's profile or name card, chosen by an integer type in the
 * fragment arguments. onViewCreated takes the beans from UserFragment and NameCardView and wires
 * the buttons and watcher in init(). It then calls bind(), which sets the title, hint, prefilled
 * text and length limit for the type. On OK, save() validates the text, writes it into the bean,
 * posts an ItemEditEvent, sends both the basic and card updates and closes without waiting for
 * replies. If the request matching the edited field fails, the old value goes back into the bean
 * and the event is posted again.
 */
package com.pelvavo.ishow.ui.user.namecard.item

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.manager.RemoteRepository
import com.pelvavo.ishow.repository.network.response.BaseResponse
import com.pelvavo.ishow.repository.network.response.UserBasicResponse
import com.pelvavo.ishow.repository.network.response.UserCardResponse
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.user.UserFragment
import com.pelvavo.ishow.ui.user.namecard.NameCardView
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.ToastHelper

import org.greenrobot.eventbus.EventBus

class ItemEditFragment : BackPressedFragment() {

    companion object {
        /**
         * Stores the type in the arguments bundle. onViewCreated reads it back with !!, so the
         * fragment has to be built through this method.
         */
        fun newInstance(type: Int): BackPressedFragment {

            val args = Bundle()
            args.putInt("type", type)
            val frag = ItemEditFragment()
            frag.arguments = args
            return frag
        }
    }

    /**
     * Types 1 and 2 edit this bean. bind() and checkValidAndUpdateModel() dereference it with !!,
     * so those paths throw if it is null.
     */
    private var basicBean: UserBasicResponse.UserBasicBean? = null
    private var cardBean: UserCardResponse.UserCardBean? = null
    // 1: nickname, 2: signature, 3: acting experience, 4: career, 5: major achievement
    private var type = 0
    /**
     * Maximum input length. It stays at 20 only when the type matches none of 1 to 5.
     */
    private var limit = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_edit_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        basicBean = UserFragment.basicBean
        cardBean = NameCardView.userCardBean
        type = arguments!!.getInt("type")
        // init() must run before bind(). The watcher is then already attached when bind() calls
        // setText, so the counter and button style reflect the prefilled text.
        init()
        bind()
    }

    private fun init() {
        requireView().findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            save()
        }
        requireView().findViewById<EditText>(R.id.et_desc).addTextChangedListener(textWatcher)
    }

    private fun bind() {
        // An unknown type, such as -1, leaves the title, hint and text as the layout has them.
        when (type) {
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_title).text = "昵称"
                requireView().findViewById<EditText>(R.id.et_desc).hint = "12个字符以内,支持中英文、数字"
                limit = 12
                requireView().findViewById<EditText>(R.id.et_desc).setText(basicBean!!.nickname)
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_title).text = "签名"
                requireView().findViewById<EditText>(R.id.et_desc).hint = "填写你的专属个性签名吧"
                requireView().findViewById<EditText>(R.id.et_desc).setText(basicBean!!.signature)
                limit = 100
            }
            3 -> {
                requireView().findViewById<TextView>(R.id.tv_title).text = "演职经验"
                requireView().findViewById<EditText>(R.id.et_desc).hint =
                    "输入你的演职经验(如：《xxx》饰演:xxx、导演:xxx, 合作演员:xxx。 表达清楚详细即可，格式不限。"
                // Only acting experience gets a taller box: 280dp, converted to pixels.
                requireView().findViewById<EditText>(R.id.et_desc).height = DisplayUtils.dp2px(context!!, 280f)
                requireView().findViewById<EditText>(R.id.et_desc).setText(cardBean!!.actingExperience)
                limit = 500
            }
            4 -> {
                requireView().findViewById<TextView>(R.id.tv_title).text = "职业"
                requireView().findViewById<EditText>(R.id.et_desc).hint = "请输入您的职业"
                requireView().findViewById<EditText>(R.id.et_desc).setText(cardBean!!.career)
                limit = 100
            }
            5 -> {
                requireView().findViewById<TextView>(R.id.tv_title).text = "主要成就"
                requireView().findViewById<EditText>(R.id.et_desc).hint = "请输入您的主要成就"
                requireView().findViewById<EditText>(R.id.et_desc).setText(cardBean!!.majorAchievement)
                limit = 500
            }
        }
        // This shows after the live count: for example, 7 typed characters of a nickname read as 7
        // and /12.
        requireView().findViewById<TextView>(R.id.tv_count_total).text = "/$limit"
        if (requireView().findViewById<EditText>(R.id.et_desc).visibility == View.VISIBLE) {
            // The filter is set after setText. It caps further typing but does not trim a
            // prefilled value that is already longer.
            requireView().findViewById<EditText>(R.id.et_desc).filters = arrayOf(InputFilter.LengthFilter(limit))
        }
    }

    /**
     * Created along with the fragment, so it already exists when init() registers it. It restyles
     * the OK button by whether the text is empty and shows the character count. The style does not
     * block save().
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.btn_ok)
                    .setBackgroundResource(R.drawable.new_bg_user_btn)
            } else {
                requireView().findViewById<TextView>(R.id.btn_ok)
                    .setBackgroundResource(R.drawable.new_bg_user_btn_invalid)
            }
            requireView().findViewById<TextView>(R.id.tv_count_input).text = (s.length).toString()
        }
    }

    private fun save() {
        // Captured before the bean is overwritten, so a failed request can roll back to it.
        val oldValue = fieldValue()
        if (checkValidAndUpdateModel()) {
            val event = ItemEditEvent()
            EventBus.getDefault().post(event)
            // Both requests are sent whatever the type, each with its whole bean. Only the
            // listener matching the edited field reacts to failure.
            RemoteRepository.getInstance().userBasicUpdate(basicBean, object :
                RemoteRepository.RequestListener<BaseResponse> {
                override fun onFailure(code: Int, msg: String) {
                    // Types 1 and 2 live in basicBean, so only a failure of this request undoes
                    // them.
                    if (type <= 2) {
                        restoreField(oldValue)
                        toast("保存失败")
                    }
                }

                override fun onSuccess(data: BaseResponse) {
                }
            })
            RemoteRepository.getInstance().userCardUpdate(cardBean, object :
                RemoteRepository.RequestListener<BaseResponse> {
                override fun onFailure(code: Int, msg: String) {
                    if (type >= 3) {
                        restoreField(oldValue)
                        toast("保存失败")
                    }
                }

                override fun onSuccess(data: BaseResponse) {
                }
            })
            // Finishes right away. The callbacks may still change the bean and show a toast after
            // the screen has closed.
            activity?.finish()
        }
    }

    /**
     * Returns false only for a nickname that fails the pattern. Every other type accepts any text,
     * including empty text.
     */
    private fun checkValidAndUpdateModel(): Boolean {
        val value = requireView().findViewById<EditText>(R.id.et_desc).text.toString()
        when (type) {
            1 -> {
                // Needs at least one character, and each must be a basic-range CJK ideograph, an
                // underscore, an ASCII letter or a digit. For example, "Tom_1" passes, while "Tom
                // 1" fails on the space and an empty field fails on having no character.
                if (!Regex("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$").matches(value)) {
                    toast("请输入中文、字母或数字")
                    return false
                }
                basicBean!!.nickname = value
            }
            2 -> {
                basicBean!!.signature = value
            }
            3 -> {
                cardBean!!.actingExperience = value
            }
            4 -> {
                cardBean!!.career = value
            }
            5 -> {
                cardBean!!.majorAchievement = value
            }
        }
        return true
    }

    private fun toast(str: String) {
        ToastHelper.toast(str)
    }

    /**
     * Uses the same type cases as restoreField(). An unknown type gives null.
     */
    private fun fieldValue(): String? = when (type) {
        1 -> basicBean?.nickname
        2 -> basicBean?.signature
        3 -> cardBean?.actingExperience
        4 -> cardBean?.career
        5 -> cardBean?.majorAchievement
        else -> null
    }

    private fun restoreField(value: String?) {
        when (type) {
            1 -> basicBean?.nickname = value
            2 -> basicBean?.signature = value
            3 -> cardBean?.actingExperience = value
            4 -> cardBean?.career = value
            5 -> cardBean?.majorAchievement = value
        }
        // Posted again so that listeners pick up the restored value.
        EventBus.getDefault().post(ItemEditEvent())
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
