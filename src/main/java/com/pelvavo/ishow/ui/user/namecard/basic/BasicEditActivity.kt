/*
 * Hosts the basic-info edit screen. show() launches it with no extras, and onCreate inflates the
 * layout and puts a new BasicEditFragment into its container.
 */
package com.pelvavo.ishow.ui.user.namecard.basic

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BaseActivity

class BasicEditActivity : BaseActivity() {

    companion object {

        fun show(context: Context) {
            val intent = Intent(context, BasicEditActivity::class.java)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_basic_edit)
        val frag = BasicEditFragment.newInstance()
        // This runs on every creation, so a recreated activity swaps in a fresh fragment.
        supportFragmentManager.beginTransaction().replace(R.id.container_basic_edit, frag).commit()
    }
}
