/*
 * Reports whether the active network is connected, returning false on any error.
 */
package com.brinevik.mobile.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述：网络是否可用
 */
public class NetReachableUtil {

    public static boolean isReachable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // isConnected only reflects the local link state, not whether a remote server can be
            // reached.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
