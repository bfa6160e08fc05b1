/*
 * Fills the upgrade dialog from the VersionBean stored in its arguments: a rounded logo, a title
 * with the version, the release notes, a close button and an upgrade button. onViewCreated wires
 * everything once the layout from onCreateView exists. Close finishes the hosting activity, while
 * upgrade passes the bean to UpgradeUtil.upgrade, which chooses between a store page and a browser
 * download.
 */
package com.pelvavo.ishow.ui.upgrade

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.pelvavo.ishow.R
import com.pelvavo.ishow.repository.network.response.upgrade.UpgradeResponse
import com.pelvavo.ishow.ui.base.BaseFragment
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.LLog

class UpgradeFragment : BaseFragment() {
    private var forceUpgrade = false

    companion object {
        private const val TAG = "UpgradeFragment_WYX"
        fun newInstance(bean: UpgradeResponse.VersionBean): UpgradeFragment {
            val fragment = UpgradeFragment()
            val bundle = Bundle()
            // This key must match the one read back in onViewCreated; UpgradeActivity uses a
            // different key for its own extra.
            bundle.putSerializable("bean", bean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_upgrade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bmp = BitmapFactory.decodeResource(resources, R.mipmap.logo)
        val logoRoundDrawable = RoundedBitmapDrawableFactory.create(resources, bmp)
        // Converts an 8 dp corner radius to pixels for the current screen density.
        logoRoundDrawable.cornerRadius = DisplayUtils.dp2pxFloat(context!!, 8f)
        requireView().findViewById<ImageView>(R.id.iv_logo).setImageDrawable(logoRoundDrawable)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            activity?.finish()
        }
        // Without arguments or a bean, only the logo and the close button are set up, and the
        // texts stay as the layout defines them.
        arguments?.let { args ->
            args.getSerializable("bean")?.let {
                it as UpgradeResponse.VersionBean
                requireView().findViewById<TextView>(R.id.tv_title).text = "发现新版本${it.version}"
                requireView().findViewById<TextView>(R.id.tv_desc).text = it.versionInfo
                // This flag is tracked apart from the activity's copy, and it only decides whether
                // close is shown.
                it.forceUpdateFlag?.let { force ->
                    forceUpgrade = force == 1
                }
                // INVISIBLE keeps the button's space, so a forced upgrade hides close without
                // shifting the layout.
                requireView().findViewById<ImageView>(R.id.iv_close).visibility =
                    if (forceUpgrade) View.INVISIBLE else View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_upgrade).setOnClickListener { _ ->
                    UpgradeUtil.upgrade(it)
                }
            }
        }
    }


    private fun log(info: String) {
        LLog.d(TAG, info)
    }
}
