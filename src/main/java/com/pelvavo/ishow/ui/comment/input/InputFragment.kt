/*
 * Shows the input view as a dialog anchored to the bottom of the screen, with an edit box and a
 * send button. Non-empty text is forwarded to the presenter, and the dialog dismisses itself once
 * the presenter reports success or failure. show() saves the target arguments in the bundle and
 * builds the presenter before the fragment is added. onCreate rebuilds the presenter from those
 * arguments only when none is attached, as after the system recreates the fragment. onStart sizes
 * the window and binds the prefilled text, onResume raises the soft keyboard, and hiding the
 * keyboard while the box holds only whitespace closes the dialog.
 */
package com.pelvavo.ishow.ui.comment.input

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.SoftKeyBoardHelper
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.util.ToastHelper

import kotlinx.android.synthetic.main.frag_input.*

class InputFragment : DialogFragment(), InputContract.InputView {

    override fun getCurStage(): String {
        return AnalyticsUtil.getCurStage(activity)
    }

    companion object {
        private const val TAG = "InputFragment"

        fun show(activity: FragmentActivity, objectId: String?, objType: String?, commentIdCode: String?,
                 toUserIdCode: String?, content: String) {
            val fragment = InputFragment()
            // Kept as arguments so that onCreate can build the presenter again when the system
            // recreates the fragment.
            val bundle = Bundle()
            bundle.putString("objectId", objectId)
            bundle.putString("objType", objType)
            bundle.putString("commentIdCode", commentIdCode)
            bundle.putString("toUserIdCode", toUserIdCode)
            bundle.putString("content", content)
            fragment.arguments = bundle
            // The constructor assigns itself to fragment.presenter, so the returned instance is
            // not kept.
            InputContract.InputPresenter(fragment, objectId, objType,
                    commentIdCode, toUserIdCode, content)
            activity.supportFragmentManager.beginTransaction()
                    .add(fragment, "input")
                    .commitAllowingStateLoss()
        }
    }

    override lateinit var presenter: InputContract.InputPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The isInitialized check keeps the presenter set by show. "content" defaults to ""
        // because the presenter requires a non-null string.
        if (!::presenter.isInitialized) requireArguments().run {
            InputContract.InputPresenter(this@InputFragment, getString("objectId"), getString("objType"),
                    getString("commentIdCode"), getString("toUserIdCode"), getString("content", ""))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Focus is taken here so that the keyboard raised in onResume types into this box.
        this.et_content.isFocusable = true
        this.et_content.isFocusableInTouchMode = true
        this.et_content.requestFocus()

        this.et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only emptiness is checked, so text made of spaces still shows the active send
                // background.
                if (s.isNotEmpty()) {
                    this@InputFragment.btn_input_send.setBackgroundResource(R.drawable.btn_send_bg)
                } else {
                    this@InputFragment.btn_input_send.setBackgroundResource(R.drawable.btn_send_invalid_bg)
                }
            }
        })

        this.btn_input_send.setOnClickListener {
            val content = this.et_content.text.toString()
            // Like the background check, this sends whitespace-only text. The dialog is closed
            // later, by onSuccess or onFail.
            if (!TextUtils.isEmpty(content)) {
                presenter.send(content)
            } else {
                ToastHelper.toast("内容不能为空")
            }
        }

        // The listener is registered on the host activity rather than on this fragment's view.
        SoftKeyBoardHelper.setListener(activity, object : SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {

            }

            override fun keyBoardHide() {
                // The synthetic property returns null once the fragment's view is gone, so this
                // check guards against a callback that arrives late.
                if (this@InputFragment.et_content != null) {
                    // Trimmed so that a box holding only spaces also closes the dialog, e.g. "  "
                    // trims to "" and dismisses.
                    if (TextUtils.isEmpty(this@InputFragment.et_content.text.toString().trim())) {
                        dismiss()
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The dialog and its window are asserted non-null here, since a DialogFragment creates its
        // dialog before onStart. The window is made transparent, bottom-gravity, full-width and
        // wrap-height, and assigning attributes back applies the changes.
        dialog!!.window!!.apply {
            setBackgroundDrawableResource(R.drawable.new_bg_transparent)
            attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }.also {
                attributes = it
            }
        }
        // Runs after onViewCreated, so et_content exists by the time bindContent sets the text.
        presenter.start()
    }

    override fun onResume() {
        super.onResume()
        // Posted so that it runs after the view is attached and focused. toggleSoftInput shows the
        // keyboard when it is hidden.
        this.et_content.post {
            val imm = this.et_content.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun bindContent(content: String) {
        this.et_content.setText(content)
        // Places the caret after the prefilled text, e.g. "abc" puts it at index 3.
        this.et_content.setSelection(content.length)
    }

    override fun onSuccess() {
        dismiss()
    }

    override fun onFail() {
        // Both outcomes end by dismissing the dialog; only a failure adds the toast.
        ToastHelper.toast("评论未发送!")
        dismiss()
    }
}
