/*
 * Answers a web page's device-info request with one JSON object of device, network, screen and
 * location fields. The object is sent through the bridge to the callback named in the request.
 * execute stores the response callback and callback name in fields, then showGPSContacts picks the
 * path. With the GPS provider on, it goes to getLocation, which asks for location permissions and
 * reads the last known location. With GPS off, it opens location settings, and through
 * H5PluginResultManager, onResult re-runs the check on return. Location results reach
 * sendDeviceInfo, where null means empty coordinates.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brinevik.mobile.biz.h5.plugin.util.LocationUtil;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.biz.h5.sdk.ZjnxConfig;
import com.brinevik.mobile.biz.h5.util.DeviceUtil;
import com.brinevik.mobile.framework.utils.AndroidUtil;
import com.brinevik.mobile.h5core.h5container.H5PluginResultManager;
import com.brinevik.mobile.h5core.h5container.OnH5PluginResult;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备信息插件
 */
public class GetClientinfoPlugin extends YTBasePlugin implements OnH5PluginResult {

    private final String PLUGIN_NAME = "deviceInfo";
    /**
     * Saved by execute because the answer arrives later, from a permission callback or after a
     * trip to settings.
     */
    private WVJBResponseCallback wvjbResponseCallback;


    /**
     * Request code for the location-settings screen; onResult re-checks GPS only for this code.
     */
    private static final int PRIVATE_CODE = 1315;

    /**
     * Provider name chosen by LocationUtil in getLocation; empty means no location is read.
     */
    String bestProvider;
    private LocationManager lm;
    private String callback;

    private String SDK_VERSION = "1.1.0";//SDK的版本号

    public GetClientinfoPlugin(Activity activity, WebViewJavascriptBridgeClient webviewClient) {
        super(activity, webviewClient);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        wvjbResponseCallback = responseCallback;
        // Publishes the version to the shared ZjnxConfig singleton on every call, before any
        // parsing.
        ZjnxConfig.getInstance().setSDKVERSION(SDK_VERSION);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // Name of the page-side function that will receive the JSON; empty if the key is
            // absent.
            callback = jsonObject.optString("DeviceInfoCallBack");
            showGPSContacts();

        } catch (JSONException e) {
            // With malformed JSON the GPS check never starts and the page gets no answer.
            e.printStackTrace();
        }
    }

    /**
     * 根据包名获取应用程序的名称
     */
    public synchronized static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Looks up the app's own package and turns its label resource id into text; any
            // failure, such as a label with no resource, is printed and null is returned.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first address, in interface enumeration order, that is neither loopback nor
     * link-local; it may be IPv4 or IPv6. Returns an empty string when none is found or the
     * interfaces can't be listed.
     */
    public static String getIpAddress() {
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    Log.i("LogUtil", "inetAddress==" + inetAddress.getHostAddress());
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }


    /**
     * 获取 IPv6 地址
     *
     * @param context 上下文
     * @return IPv6 地址
     */
    public static String getHostIp(Context context) {
        // Chooses by active network type. On mobile data it returns the first non-loopback IPv6
        // address with its scope suffix cut off, so fe80::1%rmnet0 becomes fe80::1. On Wi-Fi it
        // returns the connection's IPv4 address. Any other type, no connection or no match returns
        // null.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface networkInterface = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address) {
                                String address = inetAddress.getHostAddress();
                                return address.substring(0, address.indexOf("%"));
                            }
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                return intIP2StringIP(ipAddress);
            }
        }
        return null;
    }

    /**
     * Reads the lowest byte as the first octet. For 0x0100A8C0, the bytes 0xC0=192, 0xA8=168,
     * 0x00=0 and 0x01=1 give 192.168.0.1. Masking with 0xFF keeps each octet positive even when
     * the int is negative.
     */
    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * Registering with H5PluginResultManager is what routes the settings screen's result to
     * onResult. Returning with GPS still off repeats the toast and opens settings again, and the
     * page gets no answer until GPS is on.
     */
    public void showGPSContacts() {
        lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        //判断GPS模块是否开启，如果没有则跳转设置页开启
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getLocation();
        } else {
            Toast.makeText(activity, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            H5PluginResultManager.getInstance().put(this);
            activity.startActivityForResult(intent, PRIVATE_CODE);
        }
    }

    private void getLocation() {
        // The second Runnable sends the info with no location. The first re-checks both
        // permissions itself and sends nothing if either is missing.
        PermissionHelper.runOnPermissionGranted(activity, new Runnable() {
            @Override
            public void run() {
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    bestProvider = LocationUtil.getLocationProvider(activity);
                    if (TextUtils.isEmpty(bestProvider)) {
                        // No usable provider, so the coordinates go out as empty strings.
                        sendDeviceInfo(null);
                    } else {
                        // Only the cached last fix is read, with no fresh request; it can be null,
                        // which also sends empty coordinates.
                        Location location = lm.getLastKnownLocation(bestProvider);
                        sendDeviceInfo(location);
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                sendDeviceInfo(null);
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * These listeners are never registered with lm.
     */
    public LocationListener locationListener = new LocationListener() {

        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {
            //       判断一下有没有权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int checkCoarsePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (checkCoarsePermission != PackageManager.PERMISSION_GRANTED) {
                    String permissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                    ActivityCompat.requestPermissions(activity, permissions, 1);
                    Log.d("TTTT", "弹出提示");
                }
            }
            Location location = lm.getLastKnownLocation(provider);
            sendDeviceInfo(location);
        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {
            sendDeviceInfo(null);
        }

        //当坐标改变时触发此函数
        @Override
        public void onLocationChanged(Location location) {
            sendDeviceInfo(location);
        }


    };

    GpsStatus.Listener listener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            switch (event) {
                //第一次定位时的事件
                case GpsStatus.GPS_EVENT_FIRST_FIX:

                    break;
                //开始定位的事件
                case GpsStatus.GPS_EVENT_STARTED:

                    break;
                //发送GPS卫星状态事件
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    break;
                //GPS停止的事件
                case GpsStatus.GPS_EVENT_STOPPED:
                    break;
            }
        }
    };

    /**
     * Re-runs the GPS check after returning from settings. The plugin unregisters first, so a
     * second trip to settings registers it again inside showGPSContacts.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        H5PluginResultManager.getInstance().remove(this);
        if (requestCode == PRIVATE_CODE) {
            //从GPS设置页返回后重新检查
            showGPSContacts();
        }
    }

    /**
     * Builds the reply from fixed, device and network values; a null location leaves X_LINE and
     * Y_LINE as empty strings. Any JSONException while filling the object stops before the
     * callback, so the page gets nothing.
     */
    private void sendDeviceInfo(Location location) {
        String X_LINE = "";
        String Y_LINE = "";
        if (location != null) {
            Y_LINE = String.valueOf(location.getLongitude());
            X_LINE = String.valueOf(location.getLatitude());
        }
        JSONObject object = new JSONObject();
        try {
            object.put("CLIENT_OS", "A");//操作系统：安卓 A
            object.put("sdk_version", SDK_VERSION);
            object.put("deviceName", android.os.Build.MODEL);
            object.put("systemPlatform", "android");//系统平台 安卓 android
            object.put("systemVersion", AndroidUtil.getOSVersion(activity));
            object.put("deviceModel", android.os.Build.BRAND);
            try {
                // Hyphens are stripped from the UUID; if getting it throws, deviceNumber is left
                // out of the object entirely.
                object.put("deviceNumber", DeviceUtil.getDeviceUUID(activity).replace("-", ""));
            } catch (Throwable e) {
            }
            object.put("X_LINE", X_LINE);//纬度
            object.put("Y_LINE", Y_LINE);//经度
            object.put("ipAddress", getIpAddress());//ip 地址
            object.put("provName", "");//处理拿不到
            object.put("cityName", "");//去掉
            object.put("townName", "");//去掉
            object.put("organName", "");//机构名称 处理拿不到
            object.put("organCode", "");//机构号    特殊处理
            // Empty string when the MAC can't be found.
            object.put("getMacAddress", getLocalMacAddressFromIp(activity));//MAC 地址
            object.put("isJailbreak", AndroidUtil.isSystemRoot());
            object.put("internetState", AndroidUtil.getNetworkType(activity));
            // Milliseconds since the epoch, sent as a string.
            object.put("timeStamp", System.currentTimeMillis() + "");
            object.put("screenWidth", getScreenWidth());
            object.put("screenHeight", getScreenHeight());
            // The configured scheme is percent-encoded with the platform default charset before
            // sending.
            object.put("URLScheme", URLEncoder.encode(ZjnxConfig.getInstance().getThirdScheme()));

            // The JSONObject itself is passed; the callback name decides which page function
            // receives it.
            wvjbResponseCallback.onCallback(callback, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据IP地址获取MAC地址
     *
     * @return
     */
    public static String getLocalMacAddressFromIp(Context context) {
        // Finds the network interface holding the address from getHostIp and hex-encodes its
        // hardware address. Any exception along the way yields an empty string.
        String mac_s = "";
        try {
            byte[] mac;
            String address = getHostIp(context);
            NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(address));
            mac = ne.getHardwareAddress();
            mac_s = byte2hex(mac);
        } catch (Exception e) {
        }

        return mac_s;
    }

    /**
     * Writes two lowercase hex digits per byte with no separators, padding single digits with 0,
     * so {0x0A, (byte) 0xFF} gives "0aff". A null array throws NullPointerException, which
     * getLocalMacAddressFromIp catches.
     */
    public static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        String tmp = "";
        for (int i = 0; i < b.length; i++) {
            tmp = Integer.toHexString(b[i] & 0XFF);
            if (tmp.length() == 1) {
                sb.append("0").append(tmp);
            } else {
                sb.append(tmp);
            }
        }
        return String.valueOf(sb);
    }

    /**
     * 获取屏幕高度
     *
     * @return
     */
    private int getScreenHeight() {
        // Size in pixels of the activity's default display as reported by Display.getSize; this
        // method returns the y part.
        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    private int getScreenWidth() {
        // Same measurement as getScreenHeight, taking x instead of y.
        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
