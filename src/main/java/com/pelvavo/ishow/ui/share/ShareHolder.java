package com.pelvavo.ishow.ui.share;

/**
 * Keeps the object of the last opened share panel, so the WeChat and QQ callbacks can report the
 * share.
 */
public class ShareHolder {
    private static String objectIdCode;
    private static String objectType;

    public static String getObjectIdCode() {
        return objectIdCode;
    }

    public static void setObjectIdCode(String objectIdCode) {
        ShareHolder.objectIdCode = objectIdCode;
    }

    public static String getObjectType() {
        return objectType;
    }

    public static void setObjectType(String objectType) {
        ShareHolder.objectType = objectType;
    }
}
