/*
 * Runs the shooting flow as one activity that swaps cached BackPressedFragment pages (front, edit,
 * cut, publish) inside one container by hiding and showing them, and logs analytics page starts
 * and ends as the visible page changes. Launch extras seed the flow: a music choice is posted as a
 * sticky EventBus event, a draft goes to the front page and an announce goes to the publish page.
 * While location permission is held, an AMap client locates the device until the first good fix,
 * whose district code and city stay readable through locationCode and city. Back presses go to the
 * visible page.
 */
package com.pelvavo.ishow.ui.shot

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.PermissionHelper
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.repository.local.draft.DraftInfo
import com.pelvavo.ishow.repository.network.response.MusicBean
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.base.BaseActivity
import com.pelvavo.ishow.ui.shot.cut.CutFragment
import com.pelvavo.ishow.ui.shot.edit.EditFragment
import com.pelvavo.ishow.ui.shot.edit.EditorWrapper
import com.pelvavo.ishow.ui.shot.front.FrontFragment
import com.pelvavo.ishow.ui.shot.publish.PublishFragment
import com.pelvavo.ishow.ui.shot.record.RecordFragment
import com.pelvavo.ishow.ui.shot.record.RecordWrapper
import com.pelvavo.ishow.ui.web.AnnounceChosenEvent
import com.pelvavo.ishow.util.DisplayUtils
import org.greenrobot.eventbus.EventBus

class ShotActivity : BaseActivity() {
    /**
     * currentFragment is the page on screen, and prevFragment is the page that the latest show()
     * call hid; backFromPublish returns to the latter.
     */
    private var currentFragment: BackPressedFragment? = null
    private var prevFragment: BackPressedFragment? = null
    /**
     * Each page is created once and kept, so later visits show the same instance with its state
     * instead of adding a new one.
     */
    private var frontFragment: FrontFragment? = null
    private var editFragment: EditFragment? = null
    private var cutFragment: CutFragment? = null
    private var publishFragment: PublishFragment? = null
    /**
     * Stays null until the location listener gets a fix with error code 0, then holds that fix's
     * district code, with city beside it.
     */
    var locationCode: String? = null
        private set
    var city: String? = null
        private set

    /**
     * True until the first onResume, which skips onPageStart because showFront in onCreate already
     * reported the first page through show().
     */
    private var firstShow = true

    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null

    /**
     * Read from the "type" extra with a default of 0, and passed only to
     * PublishFragment.newInstance.
     */
    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // 全屏
        DisplayUtils.setStatusBarTransparent(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_shot)
        type = intent.getIntExtra("type", 0)
        PermissionHelper.checkShotPermissions(this)
        // The music chosen on the web page ("music") is kept sticky until EditFragment subscribes.
        EventBus.getDefault().removeStickyEvent(MusicBean::class.java)
        (intent.getSerializableExtra("music") as MusicBean?)?.let { EventBus.getDefault().postSticky(it) }

        showFront()
    }

    override fun onResume() {
        super.onResume()
        if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            || PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        ) {

            if (locationClient == null) {
                initLocation()
            }
            // The listener destroys the client after a good fix, so each later resume builds a new
            // client here and locates again. Without location permission nothing starts and
            // locationCode keeps its last value.
            locationClient!!.startLocation()

        }
        if (firstShow) {
            firstShow = false
        } else {
            onPageStart(currentFragment)
        }

    }

    override fun onPause() {
        super.onPause()
        if (locationClient != null) {
            locationClient!!.stopLocation()
        }
        // Pairs with the onPageStart in onResume, so leaving and returning to the activity ends
        // and then restarts the visible page's analytics.
        onPageEnd(currentFragment)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The editor and recorder wrappers are shared instances, so they are released and reset
        // here when the flow ends.
        EditorWrapper.getInstance().release()
        RecordWrapper.getInstance().reset()
        destroyLocation()
    }

    private fun getDefaultOption(): AMapLocationClientOption {
        val option = AMapLocationClientOption()
        // Asks for high accuracy without GPS priority, a 30000 ms network timeout and a repeated
        // fix every 2000 ms. Addresses are requested so that each fix carries the district code
        // and city the listener reads.
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isGpsFirst = false
        option.httpTimeOut = 30000
        option.interval = 2000
        option.isNeedAddress = true
        option.isOnceLocation = false
        option.isOnceLocationLatest = false
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
        option.isSensorEnable = false
        option.isWifiScan = true
        option.isLocationCacheEnable = true
        option.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT
        return option
    }

    private fun initLocation() {
        locationClient = AMapLocationClient(applicationContext)
        locationOption = getDefaultOption()
        locationClient!!.setLocationOption(locationOption)
        locationClient!!.setLocationListener(locationListener)
    }

    private fun destroyLocation() {
        if (null != locationClient) {
            locationClient!!.onDestroy()
            locationClient = null
            locationOption = null
        }
    }

    /**
     * Only a fix with error code 0 is kept. Failed fixes leave the client running at its 2000 ms
     * interval, and the first good fix stores the values and tears the client down.
     */
    private val locationListener = AMapLocationListener { location ->
        if (location != null) {
            if (location.errorCode == 0) {
                // 获取位置信息
                locationCode = location.adCode
                city = location.city
                destroyLocation()
            }
        }
    }

    private fun showFront() {
        if (frontFragment == null) {
            frontFragment = FrontFragment()
            val args = Bundle()
            val draftInfo = intent.getSerializableExtra("draftInfo")
            if (draftInfo != null) {
                args.putSerializable("draftInfo", draftInfo as DraftInfo)
            }
            frontFragment!!.arguments = args
            show(frontFragment, true)
        } else {
            show(frontFragment, false)
        }
    }

    fun showEdit() {
        // Both this method and showCut return early when their page is already current, so show()
        // never hides and reshows the same fragment.
        if (currentFragment is EditFragment) {
            return
        }
        if (editFragment == null) {
            editFragment = EditFragment()
            show(editFragment, true)
        } else {
            show(editFragment, false)
        }
    }

    fun showCut() {
        if (currentFragment is CutFragment) {
            return
        }
        if (cutFragment == null) {
            cutFragment = CutFragment()
            show(cutFragment, true)
        } else {
            show(cutFragment, false)
        }
    }

    fun showPublish() {
        if (currentFragment is PublishFragment) {
            return
        }
        if (publishFragment == null) {
            // type and the "announce" extra are applied only when the publish page is first built;
            // later visits reuse that instance.
            publishFragment = PublishFragment.newInstance(type)
            val acu = intent.getSerializableExtra("announce")
            val bundle: Bundle
            if (null != acu) {
                bundle = Bundle()
                bundle.putSerializable("announce", acu)
                publishFragment!!.arguments = bundle
            }
            show(publishFragment, true)
        } else {
            show(publishFragment, false)
        }
    }

    /**
     * Hides the visible page, adds the target to the container on its first visit and shows it.
     * The commit allows state loss, so a switch after the activity state is saved does not throw.
     * The method then records the target as the current page.
     */
    private fun show(fragment: BackPressedFragment?, add: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (null != currentFragment) {
            prevFragment = currentFragment
            transaction.hide(currentFragment!!)
        }
        if (add) {
            transaction.add(R.id.shot_container, fragment!!)
        }
        transaction.show(fragment!!).commitAllowingStateLoss()
        currentFragment = fragment
        // Edit and cut both count as the editing page, so switching between them skips analytics.
        // For example, going from edit to publish ends the editing page and starts the publish
        // page, while going from edit to cut logs nothing.
        if ((prevFragment is EditFragment
                        && currentFragment is CutFragment)
                || (prevFragment is CutFragment && currentFragment is EditFragment)
        ) {
            return
        }
        onPageEnd(prevFragment)
        onPageStart(currentFragment)
    }

    fun backFromPublish() {
        // Hiding and showing a fragment does not run its lifecycle callbacks, so the cut page's
        // onResume is called directly. For example, going from cut to publish and then back shows
        // cut again, and prevFragment becomes the publish page.
        if (cutFragment != null && prevFragment == cutFragment) {
            cutFragment!!.onResume()
        }
        show(prevFragment, false)
    }

    fun backToEdit() {
        showEdit()
    }

    fun backToFront() {
        showFront()
    }

    override fun onBackPressed() {
        // The type check holds for any non-null current page, so the framework's back handling
        // runs only before any page has been shown.
        if (null != currentFragment && currentFragment is BackPressedFragment) {
            // back键交给当前页面自己处理
            currentFragment!!.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    private fun onPageStart(fragment: Fragment?) {
        AnalyticsUtil.onPageStart(getPage(fragment))
    }

    private fun onPageEnd(fragment: Fragment?) {
        AnalyticsUtil.onPageEnd(getPage(fragment))
    }

    /**
     * FrontFragment and null both map to "unknown", so the first show() from onCreate reports an
     * "unknown" end and an "unknown" start.
     */
    private fun getPage(fragment: Fragment?): String {
        return if (fragment is RecordFragment) {
            AnalyticsUtil.PAGE_SHOT
        } else if (fragment is EditFragment || fragment is CutFragment) {
            AnalyticsUtil.PAGE_EDITING
        } else if (fragment is PublishFragment) {
            AnalyticsUtil.PAGE_PUBLISH
        } else {
            "unknown"
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the permission request code is handled. Any denied permission brings up a dialog
        // whose button closes the activity.
        if (requestCode == Constants.REQ_CODE_PERMISSION) {
            val missingPermissions = ArrayList<String>()
            // grantResults lines up with permissions by index. For example, permissions [CAMERA,
            // RECORD_AUDIO] with results [GRANTED, DENIED] leave missingPermissions as
            // [RECORD_AUDIO].
            for (i in permissions.indices) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permissions[i])
                }
            }
            if (missingPermissions.size > 0) {
                PermissionHelper.showMissingPermissionDialog(
                    this,
                    missingPermissions,
                    DialogInterface.OnClickListener { dialog, which -> finish() })
            }
        }
    }

    companion object {

        /**
         * Each overload sets at most one extra. onCreate reads "music", showFront reads
         * "draftInfo" and showPublish reads "announce".
         */
        fun show(context: Context) {
            // Starts with no extras, so no sticky music is posted and the front page gets an empty
            // arguments Bundle.
            context.startActivity(Intent(context, ShotActivity::class.java))
        }

        fun show(context: Context, bean: MusicBean) {
            val intent = Intent(context, ShotActivity::class.java)
            intent.putExtra("music", bean)
            context.startActivity(intent)
        }

        fun show(context: Context, draftInfo: DraftInfo) {
            val intent = Intent(context, ShotActivity::class.java)
            intent.putExtra("draftInfo", draftInfo)
            context.startActivity(intent)
        }

        fun show(context: Context, announceChosenEvent: AnnounceChosenEvent) {
            val intent = Intent(context, ShotActivity::class.java)
            intent.putExtra("announce", announceChosenEvent)
            context.startActivity(intent)
        }
    }
}
