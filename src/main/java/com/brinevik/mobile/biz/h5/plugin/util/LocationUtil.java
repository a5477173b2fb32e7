/*
 * Reports which enabled location provider to use, checking GPS before network and returning an
 * empty string when neither is enabled.
 */
package com.brinevik.mobile.biz.h5.plugin.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位工具
 */
public class LocationUtil {

    /** 可用的定位方式：优先 GPS，其次网络，都不可用时为 "" */
    public static String getLocationProvider(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service is treated like no enabled provider, so callers only need to
        // test for an empty string.
        if (lm == null) {
            return "";
        }
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return "";
    }
}
