/*
 * Produces a per-device ID and reports OS, model and analytics-SDK device details. getUniqueId
 * hashes ANDROID_ID, Build.SERIAL and the IMEI with md5 and stores the hex digest in a
 * SharedPreferences file. Later calls return the stored value instead of recomputing it. The
 * helper is kept in a static field and created with the first Context passed in.
 */
package com.pelvavo.ishow.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.pelvavo.ishow.baselibrary.SharedPreferencesHelper;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtil {

    private static final String PREF_KEY = "PREF_UNIQUE_ID";
    private static final String FILE_NAME = "FILE_UNIQUE_ID";
    private static SharedPreferencesHelper prefHelper;

    public static String getUniqueId(Context context) {
        if (prefHelper == null) {
            prefHelper = new SharedPreferencesHelper(context, FILE_NAME);
        }
        // A stored non-empty value wins, so the ID stays fixed even if the inputs later change.
        String uid = (String) prefHelper.getSharedPreference(PREF_KEY, "");
        if(!TextUtils.isEmpty(uid)){
            return uid;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Without READ_PHONE_STATE the IMEI part is empty, and a null ANDROID_ID concatenates as
        // the text "null".
        String uniqueId = androidId + Build.SERIAL + getIMEI(context);
        try {
            uid = md5(uniqueId);
            prefHelper.put(PREF_KEY,uid);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // On this path the raw concatenation is returned and not stored, so it is rebuilt on
            // every call.
            uid = uniqueId;
        }
        return uid;
    }

    // 获取 IMEI 号
    private static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        return tm.getDeviceId();
    }

    //MD5 加密
    public static String md5(String string) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            String h = Integer.toHexString(0xFF & hash[i]);
            if (h.length() < 2) {
                hex.append(0);
            }
            hex.append(h);
        }
        return hex.toString();
    }

    /**
     * android系统版本
     */
    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * android系统型号
     */
    public static String getDeviceModel(){
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Returns a two-element array whose entries stay null if context is null or either SDK call
     * throws, since the exception is swallowed.
     */
    public static String[] getTestDeviceInfo(Context context){
        String[] deviceInfo = new String[2];
        if(context != null){
            try{
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
                Log.d("DeviceINfo", "getTestDeviceInfo: "+deviceInfo[0] +","+deviceInfo[1]);
            }catch(Exception e){
            }
        }
        return deviceInfo;
    }

}
