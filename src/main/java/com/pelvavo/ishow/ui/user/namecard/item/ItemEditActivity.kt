/*
 * Hosts the single-field edit screen. show() puts an integer field type in the "type" extra, and
 * onCreate reads it back and passes it to a new ItemEditFragment in the container.
 */
package com.pelvavo.ishow.ui.user.namecard.item

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BaseActivity

class ItemEditActivity : BaseActivity() {

    companion object {

        fun show(context: Context, type: Int) {
            val intent = Intent(context, ItemEditActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_item_edit)
        // If the activity is launched without the extra, this gives -1, which the fragment matches
        // to no field.
        val type = intent.getIntExtra("type", -1)
        val frag = ItemEditFragment.newInstance(type)
        supportFragmentManager.beginTransaction().replace(R.id.container, frag).commit()
    }
}
