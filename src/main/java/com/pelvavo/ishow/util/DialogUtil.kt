/*
 * Builds small dialogs from layout resources and wires their buttons. A confirm button runs the
 * caller's DialogListener and then dismisses; the other buttons only dismiss. Each dialog gets a
 * transparent window background, so the inflated layout alone defines what is visible. The cover
 * dialog can fall back to the top activity held in ShowApplication when no context is given, and
 * opens the file chooser for a user cover.
 */
package com.pelvavo.ishow.util

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ShowApplication
import com.pelvavo.ishow.ui.shot.choose.file.FileChooseFragment

object DialogUtil {

    /**
     * pass only selects which of two labels is placed in the prompt text. onConfirm runs before
     * dismiss, so the dialog is still showing while the listener executes.
     */
    fun showCheckConfirmDialog(context: Context, pass: Boolean, listener: DialogListener) {
        val view = View.inflate(context, R.layout.dialog_review_confirm, null)
        val dialog = Dialog(context)
        dialog.setContentView(view)
        val window: Window? = dialog.window
        // The !! makes a missing window throw here instead of failing later.
        window!!.setBackgroundDrawableResource(R.color.transparent)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        tvContent.text = "请再次确定您的选择: " + (if (pass) "通过" else "淘汰") + "，确定后结果将无法撤销"
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            listener.onConfirm()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.btn_reselect).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * black picks between the block and unblock prompt texts; the listener is the same for both
     * and runs only from the confirm button.
     */
    fun showBlackDialog(context: Context, black: Boolean, listener: DialogListener) {
        val view = View.inflate(context, R.layout.dialog_black, null)
        val dialog = Dialog(context)
        dialog.setContentView(view)
        val window: Window? = dialog.window
        window!!.setBackgroundDrawableResource(R.color.transparent)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        tvContent.text = if (black) "Ta将无法查看你在小金人的内容，确定要拉黑吗?" else "Ta将可以查看你在小金人的内容，确定要解除拉黑吗?"
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            listener.onConfirm()
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showChangeCoverDialog(context: Context?) {
        var contx = context
        // With no context given, the dialog is built on the activity stored in
        // ShowApplication.refTopActivity.
        if (contx == null) {
            contx = ShowApplication.refTopActivity.get()
        }
        val view = View.inflate(contx, R.layout.dialog_change_user_cover, null)
        val dialog = Dialog(contx)
        dialog.setContentView(view)
        val window: Window? = dialog.window
        window!!.setBackgroundDrawableResource(R.color.transparent)
        view.findViewById<View>(R.id.tv_change_cover).setOnClickListener {
            // The chooser is opened on the current top activity, not on contx, with the user cover
            // source flag and 1 as its last argument.
            FileChooseFragment.show(
                ShowApplication.refTopActivity.get() as FragmentActivity,
                FileChooseFragment.FROM_USER_COVER,
                1
            )
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Called only by the confirm buttons; the cancel and reselect buttons dismiss without calling
     * it.
     */
    interface DialogListener {
        fun onConfirm()
    }

}
