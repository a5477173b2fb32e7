/*
 * Reports connectivity changes to one listener. On each broadcast it asks ConnectivityManager for
 * the mobile and the Wi-Fi network, then calls the listener with false only when neither is
 * connected, and true otherwise. The listener must be set through setNetConnectedListener before
 * any broadcast is delivered.
 */
package com.brinevik.mobile.biz.h5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监听类
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private NetConnectedListener netConnectedListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取GPRS状态
        NetworkInfo mobNetInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // 获取wifi状态
        NetworkInfo wifiNetInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network type the device lacks comes back null and counts as disconnected, so a
        // Wi-Fi-only device with Wi-Fi up still reports true.
        if ((mobNetInfo == null || !mobNetInfo.isConnected())
                && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            netConnectedListener.netContent(false);
        } else {
            netConnectedListener.netContent(true);
        }
    }

    public void setNetConnectedListener(NetConnectedListener netConnectedListener) {
        this.netConnectedListener = netConnectedListener;
    }

    public interface NetConnectedListener {
        /**
         * 监听网络状态
         *
         * @param isConnected 若true,网络已连接
         */
        void netContent(boolean isConnected);
    }
}
