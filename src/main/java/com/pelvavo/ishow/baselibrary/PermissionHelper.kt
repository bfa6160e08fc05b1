/*
 * Checks and requests Android runtime permissions in fixed groups for the splash, shooting, chat,
 * camera, file, recording and location features. It also turns a list of missing permissions into
 * a dialog with Chinese labels that sends the user to the app's settings page. Every public check
 * method delegates to a checkPermissions overload. That overload collects the ungranted
 * permissions, requests them all in one call with Constants.REQ_CODE_PERMISSION, and returns
 * false, so the caller must take the outcome from its permission result callback. A true return
 * means nothing needed to be asked.
 */
package com.pelvavo.ishow.baselibrary

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.collection.ArraySet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionHelper {

    /**
     * Each array is one feature's permission group; a check asks for all of its missing members
     * together.
     */
    private val splashPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE)

    private val shotPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO)

    private val chatPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION)

    fun checkSplashPermissions(activity: Activity): Boolean {
        return checkPermissions(activity, splashPermissions)
    }

    fun checkShotPermissions(activity: Activity): Boolean {
        return checkPermissions(activity, shotPermissions)
    }

    fun checkChatPermissions(activity: Activity): Boolean {
        return checkPermissions(activity, chatPermissions)
    }

    fun checkCameraPermission(activity: Activity): Boolean {
        return checkPermissions(activity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    fun checkFilePermission(activity: Activity): Boolean {
        return checkPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    fun checkFilePermission(fragment: Fragment): Boolean {
        return checkPermissions(fragment, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    fun checkRecordPermission(activity: Activity): Boolean {
        return checkPermissions(activity, arrayOf(Manifest.permission.RECORD_AUDIO))
    }

    fun checkLocationPermission(activity: Activity): Boolean {
        return checkPermissions(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
    }

    /**
     * Maps permission names to user-facing labels. The ArraySet drops duplicates, so fine plus
     * coarse location give one label, and read plus write storage share another. Unknown names are
     * skipped, e.g. [FINE, COARSE, CAMERA] yields two labels.
     */
    fun getPermissionInfo(list: List<String>): Set<String> {
        val info = ArraySet<String>()
        for (permission in list) {
            when (permission) {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> info.add("定位")
                Manifest.permission.READ_EXTERNAL_STORAGE -> info.add("读写手机存储")
                Manifest.permission.READ_PHONE_STATE -> info.add("获取手机信息")
                Manifest.permission.CAMERA -> info.add("相机权限")
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> info.add("读写手机存储")
                Manifest.permission.RECORD_AUDIO -> info.add("录音权限")
            }
        }
        return info
    }

    /**
     * 检测所有的权限是否都已授权，未授权的权限会被申请
     */
    private fun checkPermissions(activity: Activity, permissions: Array<String>): Boolean {
        // Asks only on API 23 and up when the app also targets 23 or higher; otherwise it returns
        // true without checking, as permissions are then granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
            val needRequestList = arrayListOf<String>()
            for (permission in permissions) {
                if (!hasPermission(activity, permission)) {
                    needRequestList.add(permission)
                }
            }
            if (needRequestList.size > 0) {
                // The grant arrives later through the activity's result callback, so false here
                // only means a request was started, not that it was refused.
                ActivityCompat.requestPermissions(activity, needRequestList.toTypedArray(), Constants.REQ_CODE_PERMISSION)
                return false
            } else {
                return true
            }
        }
        return true
    }

    /**
     * 检测所有的权限是否都已授权，未授权的权限会被申请
     */
    private fun checkPermissions(fragment: Fragment, permissions: Array<String>): Boolean {
        // Checks only the device SDK, not the target SDK. The fragment must be attached, since a
        // null context makes the !! throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val needRequestList = arrayListOf<String>()
            for (permission in permissions) {
                if (!fragment.context?.let { hasPermission(it, permission) }!!) {
                    needRequestList.add(permission)
                }
            }
            if (needRequestList.size > 0) {
                // Requests through the fragment, so the result goes to the fragment's own callback
                // rather than the activity's.
                fragment.requestPermissions(needRequestList.toTypedArray(), Constants.REQ_CODE_PERMISSION)
                return false
            } else {
                return true
            }
        }
        return true
    }

    private fun hasPermissions(context: Context, permissionArray: Array<String>): Boolean {
        for (permission in permissionArray) {
            if (!hasPermission(context, permission)) {
                return false
            }
        }
        return true
    }

    fun hasPermission(context: Context, permission: String): Boolean {
        // Grants one permission only when checkSelfPermission reports PERMISSION_GRANTED; any
        // other result counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 启动系统设置界面
     */
    fun startAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" URI points the settings screen at this app's own details page.
        intent.data = Uri.parse("package:" + context.packageName)
        context.startActivity(intent)
    }

    /**
     * 显示缺失权限提示
     * @param negativeListener 取消按钮点击监听器
     */
    fun showMissingPermissionDialog(context: Context, listLacks: List<String>, negativeListener: DialogInterface.OnClickListener?) {
        // The dialog lists one line per distinct label from getPermissionInfo, so duplicate
        // permissions in listLacks appear once.
        val builder = AlertDialog.Builder(context)
            .setTitle("提示")
        val sb = StringBuilder()
        sb.append("当前应用缺少必要权限。请前往\"设置\"-\"权限\"-打开所需权限:")
        for (permission in getPermissionInfo(listLacks)) {
            sb.append("\n  -  ")
            sb.append(permission)
        }
        builder.setMessage(sb.toString())
        // A null negativeListener leaves the cancel button just dismissing the dialog.
        builder.setNegativeButton("取消", negativeListener)
        builder.setPositiveButton("确定" ) { dialog, which ->
            // 启动系统设置界面
            startAppSettings(context)
        }
        // Not cancelable, so back and outside taps do nothing and the user must choose cancel or
        // settings.
        builder.setCancelable(false)
        builder.show()
    }

}
