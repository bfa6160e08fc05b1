/*
 * Hosts the photo wall screen: it makes the status bar transparent, inflates the container layout
 * and places one PhotoWallFragment in it. The user id code, avatar and nickname from the launching
 * intent's extras are passed to that fragment.
 */
package com.pelvavo.ishow.ui.user.photowall

import android.os.Bundle

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.LLog

class PhotoWallActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        DisplayUtils.setStatusBarTransparent(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_photo_wall)

        val fragment = PhotoWallFragment()
        // The extras are set as plain properties before the transaction commits, and a missing
        // extra leaves that property null.
        fragment.userIdCode = intent.getStringExtra("userIdCode")
        fragment.avatarUrl = intent.getStringExtra("avatar")
        fragment.nickname = intent.getStringExtra("nickname")
        // replace with a fixed tag swaps out any fragment already in the container instead of
        // stacking a second one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.photo_wall_container, fragment, "photo_wall_frag")
            .commit()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The result goes to the base class first; this override adds only a log line.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LLog.d("PhotoWallActivity", "onRequestPermissionsResult()")
    }
}
