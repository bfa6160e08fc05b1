/*
 * Hosts a ProfileFragment and passes it an optional basic-info bean. show places the bean in the
 * intent as a serializable extra under the key userBasicBean, and onCreate reads the same key
 * back.
 */
package com.pelvavo.ishow.ui.user.namecard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.UserBasicResponse
import com.pelvavo.ishow.ui.base.BaseActivity

class ProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_profile)
        // A missing extra yields null, and the fragment then fetches the basic info itself.
        val basicBean = intent.getSerializableExtra("userBasicBean") as UserBasicResponse.UserBasicBean?
        val fragment = ProfileFragment.newInstance(basicBean)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container_profile, fragment)
            .commit()
    }

    companion object {
        fun show(
            context: Context,
            basicBean: UserBasicResponse.UserBasicBean?
        ) {
            context.startActivity(
                Intent(context, ProfileActivity::class.java)
                    .putExtra("userBasicBean", basicBean)
            )
        }
    }
}
