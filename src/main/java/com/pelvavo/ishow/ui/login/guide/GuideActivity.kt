/*
 * Opens the guide screen: show() puts an ArrayList of image strings into the launching Intent
 * under "imageList", and onCreate reads it back and places a GuideFragment built from it in
 * container_guide.
 */
package com.pelvavo.ishow.ui.login.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BaseActivity

class GuideActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_guide)
        val imageList = intent.getSerializableExtra("imageList") as ArrayList<String>
        val frag = GuideFragment.newInstance(imageList)
        supportFragmentManager.beginTransaction().replace(R.id.container_guide, frag).commit()

    }

    companion object {
        /**
         * The extra key must match the one onCreate reads, or the cast there receives no list.
         */
        fun show(context: Context, list: ArrayList<String>) =
            context.startActivity(Intent(context, GuideActivity::class.java).apply { putExtra("imageList", list) })
    }
}
