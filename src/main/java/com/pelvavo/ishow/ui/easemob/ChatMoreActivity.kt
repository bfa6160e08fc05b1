/*
 * Reads userIdCode, avatar and nickname from the query parameters of the launching intent's data
 * URI and puts a ChatMoreFragment built from them into chat_more_container. If the URI or the id
 * is missing, it shows a toast and finishes instead.
 */
package com.pelvavo.ishow.ui.easemob

import android.os.Bundle
import android.text.TextUtils

import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.util.ToastHelper

class ChatMoreActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_chat_more)

        val data = intent.data
        if (data != null){
            val userIdCode = data.getQueryParameter("userIdCode")
            val avatar = data.getQueryParameter("avatar")
            val nickname = data.getQueryParameter("nickname")
            // TextUtils.isEmpty is true for both null and "", so the userIdCode!! below never
            // throws.
            if (TextUtils.isEmpty(userIdCode)){
                quit()
            } else {
                val fragmentManager = supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                // Avatar and nickname fall back to "" to meet newInstance's non-null parameters.
                fragmentTransaction
                        .replace(R.id.chat_more_container,
                                ChatMoreFragment.newInstance(userIdCode!!, avatar?:"", nickname?:""),
                                "chatmore")
                        .commit()
            }
        } else {
            quit()
        }
    }

    private fun quit(){
        ToastHelper.toast("获取用户失败！")
        finish()
    }
}
