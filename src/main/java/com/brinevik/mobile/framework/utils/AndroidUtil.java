/*
 * Static helpers that read app, device and network facts from Android services and system files.
 * Most catch their own exceptions, log them and fall back to "", while getNetworkType falls back
 * to "UNKNOWN". getWifiName first asks getNetworkType whether Wi-Fi is active. getHostIP scans the
 * network interfaces directly.
 */
package com.brinevik.mobile.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brinevik.mobile.biz.h5.util.DeviceUtil;
import com.brinevik.mobile.component.logging.Logs;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 描述：设备与应用信息工具（返回的字符串不为 null，未知时为 ""）
 */
public class AndroidUtil {

    private static final String TAG = "AndroidUtil";

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks only for basic package info; versionName can be null when the manifest
            // declares none.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /** 设备唯一号：与请求的 CLIENT_NO 同一来源（DeviceUtil） */
    public static String getDeviceUUID(Context context) {
        return DeviceUtil.getDeviceUUID(context);
    }

    /** 运营商名称 */
    public static String getProvidersName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator gives the five-digit MCC+MNC code. Each prefix group below maps to
            // one of the three carrier names returned.
            String op = tm == null ? null : tm.getSimOperator();
            if (!TextUtils.isEmpty(op)) {
                if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46004") || op.startsWith("46007")) {
                    return "中国移动";
                } else if (op.startsWith("46001") || op.startsWith("46006") || op.startsWith("46009")) {
                    return "中国联通";
                } else if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
                    return "中国电信";
                }
            }
            // Codes matching no group, or an empty code, fall back to the SIM's own operator name,
            // or "" when that is null.
            String name = tm == null ? null : tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    /** 网络类型：WIFI、2G、3G、4G、5G、UNKNOWN，无网络时为 NONE */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not connected, reports "NONE".
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet or VPN,
            // report "UNKNOWN".
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "UNKNOWN";
            }
            // The mobile subtype is mapped to a generation, e.g. NETWORK_TYPE_HSPAP gives "3G".
            // Subtypes not listed give "UNKNOWN".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "UNKNOWN";
            }
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage(), e);
            // Failures here give "UNKNOWN" rather than the "" used elsewhere in this class.
            return "UNKNOWN";
        }
    }

    /** 当前 Wi-Fi 名称（去掉引号），不在 Wi-Fi 时为 "" */
    public static String getWifiName(Context context) {
        try {
            // Checking the type first means non-Wi-Fi connections return "" without querying
            // WifiManager.
            if (!"WIFI".equals(getNetworkType(context))) {
                return "";
            }
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // "<unknown ssid>" is the placeholder Android reports when the SSID is not available
            // to the app.
            if (ssid == null || "<unknown ssid>".equals(ssid)) {
                return "";
            }
            // Android wraps UTF-8 SSIDs in double quotes, so "\"HomeNet\"" becomes HomeNet; quotes
            // inside the name are removed too.
            return ssid.replace("\"", "");
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage(), e);
            return "";
        }
    }

    /** 本机 IP：第一个非回环地址，优先 IPv4 */
    public static String getHostIP(Context context) {
        String v6 = "";
        try {
            // Returns the first non-loopback IPv4 address in enumeration order. The first IPv6
            // address is kept only as a fallback.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    String host = addr.getHostAddress();
                    if (addr instanceof Inet4Address) {
                        return host;
                    }
                    if (v6.length() == 0 && host != null) {
                        int idx = host.indexOf('%');
                        // Strips the zone suffix, e.g. "fe80::1%wlan0" becomes "fe80::1".
                        v6 = idx < 0 ? host : host.substring(0, idx);
                    }
                }
            }
        } catch (Exception e) {
            // After an error the method still returns any IPv6 fallback found so far, or "".
            Logs.e(TAG, e.getMessage(), e);
        }
        return v6;
    }

    public static String getOSVersion(Context context) {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** su 文件存在即视为已 root */
    public static boolean isSystemRoot() {
        // Returns true as soon as an su file exists in any listed directory.
        String[] paths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
