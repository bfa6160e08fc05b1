/*
 * Stand-in for the AMap location SDK's AMapLocation (see AMapLocationClient): a fix with its
 * address, or an error code.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** the device gave no position */
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    /** no permission to read the position */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;
    private String city;
    private String adCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }

    /** The administrative area code; the platform's geocoder gives none, so it stays null here. */
    public String getAdCode() {
        return adCode;
    }
}
