/*
 * Hosts the login screen: it makes the status bar transparent, inflates the layout and places one
 * LoginFragment in the login container.
 */
package com.pelvavo.ishow.ui.login

import android.content.Intent
import android.os.Bundle
import com.pelvavo.ishow.R
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.util.DisplayUtils

class LoginActivity : BaseActivity() {

    private var loginFragment: LoginFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        DisplayUtils.setStatusBarTransparent(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_act_login)

        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so it is reused here; adding another would stack a second copy.
        loginFragment = supportFragmentManager.findFragmentById(R.id.login_container) as? LoginFragment
        if (loginFragment == null) {
            loginFragment = LoginFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.login_container, loginFragment!!).commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val TAG = "LoginActivity"
    }
}
