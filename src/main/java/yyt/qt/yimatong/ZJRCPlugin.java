/*
 * A Capacitor plugin registered as "ZJRC" that lets the web layer ask for and query runtime
 * permissions, open system settings screens, configure and open pages of the ZjnxSdk, hand an APK
 * file to the system installer, and set the launcher badge count. Each request method checks the
 * state of a permission alias. When the alias is not granted, it asks Capacitor to prompt and
 * names a @PermissionCallback method that later settles the same PluginCall. initZjrc fills in
 * default endpoints and sets up the SDK singleton, which toH5Url then uses to open pages. Badge
 * work is passed to BadgerManager.
 */
package yyt.qt.yimatong;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.brinevik.mbank.sdk.ZjnxSdk;
import com.brinevik.mobile.biz.h5.sdk.ZjnxConfig;
import com.brinevik.mobile.network.ServiceUrlManager;

import java.io.File;

import yyt.qt.yimatong.utils.BadgerManager;

/**
 * The aliases refer to the constants below, so the names used in checks and requests stay in step
 * with this list; the location and phone aliases each group two Android permissions under one
 * name.
 */
@CapacitorPlugin(name = "ZJRC", permissions = { @Permission(alias = ZJRCPlugin.CAMERA, strings = {Manifest.permission.CAMERA}), @Permission(alias = ZJRCPlugin.STORAGE, strings = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}), @Permission(alias = ZJRCPlugin.LOCATION, strings = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}), @Permission(alias = ZJRCPlugin.CALL_PHONE, strings = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}), @Permission(alias = ZJRCPlugin.NOTIFICATION, strings = {Manifest.permission.POST_NOTIFICATIONS})})
public class ZJRCPlugin extends Plugin {
    private static final String TAG = "ZJRCPlugin";

    // 权限别名常量
    static final String CAMERA = "camera";
    static final String STORAGE = "storage";
    static final String LOCATION = "location";
    static final String CALL_PHONE = "call_phone";
    static final String NOTIFICATION = "notification";

    @Override
    public void load() {
        super.load();
        Log.d(TAG, "===== ZJRCPlugin : load =====");
    }

    // Resolves at once when the permission is already granted. Otherwise Capacitor shows the
    // system prompt and then calls the method named in the string with this same call, so that
    // string must match the callback's name exactly.
    @PluginMethod
    public void requestCameraPermission(PluginCall call) {
        if (getPermissionState(CAMERA) != PermissionState.GRANTED) {
            requestPermissionForAlias(CAMERA, call, "cameraPermsCallback");
        } else {
            call.resolve();
        }
    }

    // Runs after the user answers the prompt and reads the state again instead of using the
    // answer, so any result other than GRANTED rejects the call.
    @PermissionCallback
    private void cameraPermsCallback(PluginCall call) {
        if (getPermissionState(CAMERA) == PermissionState.GRANTED) {
            call.resolve();
        } else {
            call.reject("Permission is denied");
        }
    }

    // Same flow as the camera request, for the alias that groups fine and coarse location.
    @PluginMethod
    public void requestLocationPermission(PluginCall call) {
        if (getPermissionState(LOCATION) != PermissionState.GRANTED) {
            requestPermissionForAlias(LOCATION, call, "locationPermsCallback");
        } else {
            call.resolve();
        }
    }

    @PermissionCallback
    private void locationPermsCallback(PluginCall call) {
        if (getPermissionState(LOCATION) == PermissionState.GRANTED) {
            call.resolve();
        } else {
            call.reject("Permission is denied");
        }
    }

    // Reports location as enabled when either provider is on. A provider whose check throws counts
    // as off: with GPS throwing and network on, the result is enabled=true, gps=false,
    // network=true.
    @PluginMethod
    public void checkLocationServiceEnabled(PluginCall call) {
        Context context = getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            // GPS可能不可用
        }

        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            // 网络位置可能不可用
        }

        JSObject result = new JSObject();
        result.put("enabled", gpsEnabled || networkEnabled);
        result.put("gps", gpsEnabled);
        result.put("network", networkEnabled);

        call.resolve(result);
    }

    // The call resolves as soon as the settings screen is launched, not when the user comes back,
    // so the web side must check again afterwards.
    @PluginMethod
    public void openLocationSettings(PluginCall call) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        call.resolve();
    }

    // Never prompts. It resolves {res:true} when the alias is granted; otherwise it resolves
    // {res:false, state} with the PermissionState, so the caller can choose between asking again
    // and sending the user to settings.
    @PluginMethod
    public void getLocationPermissionStatus(PluginCall call) {
        PermissionState status = getPermissionState(LOCATION);

        JSObject result = new JSObject();
        if (status == PermissionState.GRANTED) {
            result.put("res", true);
            call.resolve(result);
        } else {
            result.put("res", false);
            result.put("state", status);
            call.resolve(result);
        }
    }

    // Tries this app's details screen first and then the general settings screen, rejecting only
    // when neither activity exists.
    @PluginMethod
    public void openAppSettings(PluginCall call) {
        Context context = getContext();
        if (context == null) {
            call.reject("Context is null");
            return;
        }

        // The package: URI makes the details screen open on this app rather than on an app list.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            call.resolve();
        } catch (ActivityNotFoundException e) {
            // 如果ACTION_APPLICATION_DETAILS_SETTINGS不可用，尝试通用设置
            intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                call.resolve();
            } catch (ActivityNotFoundException e2) {
                call.reject("No settings activity found");
            }
        }
    }

    // Same prompt-then-callback flow as the camera request, for the storage read and write pair.
    @PluginMethod
    public void requestStoragePermission(PluginCall call) {
        if (getPermissionState(STORAGE) != PermissionState.GRANTED) {
            requestPermissionForAlias(STORAGE, call, "storagePermsCallback");
        } else {
            call.resolve();
        }
    }
    @PermissionCallback
    private void storagePermsCallback(PluginCall call) {
        if (getPermissionState(STORAGE) == PermissionState.GRANTED) {
            call.resolve();
        } else {
            call.reject("Permission is denied");
        }
    }

    // Same result shape as the location status: res, plus state when the alias is not granted.
    @PluginMethod
    public void getStoragePermissionStatus(PluginCall call) {
        PermissionState status = getPermissionState(STORAGE);

        JSObject result = new JSObject();
        if (status == PermissionState.GRANTED) {
            result.put("res", true);
            call.resolve(result);
        } else {
            result.put("res", false);
            result.put("state", status);
            call.resolve(result);
        }
    }

    // The phone alias covers both calling and reading phone state, so both must be granted for the
    // call to resolve.
    @PluginMethod
    public void requestCallPhonePermission(PluginCall call) {
        if (getPermissionState(CALL_PHONE) != PermissionState.GRANTED) {
            requestPermissionForAlias(CALL_PHONE, call, "callPhonePermsCallback");
        } else {
            call.resolve();
        }
    }
    @PermissionCallback
    private void callPhonePermsCallback(PluginCall call) {
        if (getPermissionState(CALL_PHONE) == PermissionState.GRANTED) {
            call.resolve();
        } else {
            call.reject("Permission is denied");
        }
    }

    // Same result shape as the other status methods, for the phone alias.
    @PluginMethod
    public void getCallPhonePermissionStatus(PluginCall call) {
        PermissionState status = getPermissionState(CALL_PHONE);

        JSObject result = new JSObject();
        if (status == PermissionState.GRANTED) {
            result.put("res", true);
            call.resolve(result);
        } else {
            result.put("res", false);
            result.put("state", status);
            call.resolve(result);
        }
    }

    @PluginMethod
    public void requestNotificationPermission(PluginCall call) {
        // Goes through notificationState() instead of getPermissionState, so devices below Android
        // 13 resolve without showing any prompt.
        if (notificationState() != PermissionState.GRANTED) {
            requestPermissionForAlias(NOTIFICATION, call, "notificationPermsCallback");
        } else {
            call.resolve();
        }
    }

    @PermissionCallback
    private void notificationPermsCallback(PluginCall call) {
        if (notificationState() == PermissionState.GRANTED) {
            call.resolve();
        } else {
            call.reject("Permission is denied");
        }
    }

    // Unlike the other status methods, this reports through resolve or reject with no payload, so
    // callers test for success or failure rather than reading res.
    @PluginMethod
    public void getNotificationPermissionStatus(PluginCall call) {
        PermissionState status = notificationState();

        if (status == PermissionState.GRANTED) {
            call.resolve();
        } else {
            call.reject("Permission is denied");
        }
    }
    // Android 13 以下发通知无需运行时权限
    private PermissionState notificationState() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that it is
        // treated as granted, so on API 31 every notification method here resolves at once.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? PermissionState.GRANTED : getPermissionState(NOTIFICATION);
    }

    //初始化SDK
    @PluginMethod
    public void initZjrc(PluginCall call) {
        Log.d(TAG, "===== initZjrc =====");
        // All four URLs are optional, and a missing or empty value falls back to a built-in
        // default. The inner service URL falls back to whichever resource URL was chosen, so
        // passing only resourceBaseUrl points both at it.
        String resourceBaseUrl = call.getString("resourceBaseUrl");
        String innerServiceBaseUrl = call.getString("innerServiceBaseUrl");
        String frmsBSURL = call.getString("frmsBSURL");
        String frmsTXURL = call.getString("frmsTXURL");
        //外网地址
        if (TextUtils.isEmpty(resourceBaseUrl)){
            resourceBaseUrl="https://api.zj96596.com/oip-gateway-inner-server";
        }
        //内网地址
        if (TextUtils.isEmpty(innerServiceBaseUrl)){
            innerServiceBaseUrl=resourceBaseUrl;
        }
        if (TextUtils.isEmpty(frmsBSURL)){
            frmsBSURL="https://sjyy.zj96596.com/public/downloads/frms-fingerprint.js?custID=zjrc96596&serviceUrl=https://sjyy.zj96596.com/public/generate/jsonp&channel=AND&loadSource=script";
        }
        if (TextUtils.isEmpty(frmsTXURL)){
            frmsTXURL="https://sjyy.zj96596.com/f1";
        }
        // The calls run in this order: base config, H5 init, FRMS URLs, service base URL, then the
        // fingerprint start. The first exception skips the rest and rejects with the cause
        // attached.
        try {
            ZjnxSdk.getInstance().settingConfig(resourceBaseUrl);
            ZjnxSdk.getInstance().initH5(getContext());//初始化h5SDK
            ZjnxSdk.getInstance().settingFRMSURL(frmsBSURL, frmsTXURL);//设置FRMS地址
            ServiceUrlManager.setServiceBaseUrl(innerServiceBaseUrl);
            ZjnxSdk.getInstance().initFRMSBS(getContext());//启动设备指纹
            ZjnxConfig.getInstance().setIconConfig("yes");
            call.resolve();

        } catch (Exception e) {
            call.reject("error", e);
        }
    }

    @PluginMethod
    public void toH5Url(PluginCall call) {
        Log.d(TAG, "===== toH5Url =====");
        String url = call.getString("url");
        Log.i(TAG, "toH5Url: "+url);
        // A null or empty url is rejected. Otherwise the page is opened through the SDK, and the
        // call resolves right after launch without waiting for the page.
        if (TextUtils.isEmpty(url)){
            call.reject("URL不能为空");
        }else {
            ZjnxSdk.getInstance().startH5Page(getContext(), url);
            call.resolve();
        }
    }


    /**
     * 安装权限请求返回码
     */
    public final static int INSTALL_PERMISSION_CODE = 11;

    // 请求安装权限
    public static void getInstallPermission(Activity context) {
        // 先判断是否有安装未知来源应用的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This static method is not a @PluginMethod, so JavaScript cannot reach it; it needs
            // an Activity passed in. canRequestPackageInstalls exists only from API 26 (O), so
            // below that the method does nothing.
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {//没有权限
                // 去设置页面授权
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // Started for a result with INSTALL_PERMISSION_CODE so the calling activity can
                // recognise this return in onActivityResult. The toast appears while the settings
                // screen is opening, not after the user decides.
                context.startActivityForResult(intent, INSTALL_PERMISSION_CODE);
                Toast.makeText(context.getApplicationContext(), "请打开安装权限", Toast.LENGTH_SHORT).show();
            }

        }
    }

    //安装apk
    @PluginMethod
    public void installApk(PluginCall call) {
        String path = call.getString("path");
        Log.i(TAG, "installApk: "+path);
        if (TextUtils.isEmpty(path)){
            call.reject("installApk: path不能为空");
        }else {
            try {
                Intent install = new Intent(Intent.ACTION_VIEW);
                // From API 24 (N) the file is shared as a FileProvider content URI with read
                // access granted to the installer. The authority is the package name plus
                // ".provider". getUriForFile throws when no provider has that authority or the
                // file lies outside its configured paths, and the catch below then rejects.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                    String authority = getContext().getPackageName() + ".provider";
                    Uri apkUri = FileProvider.getUriForFile(getContext(), authority, new File(path));
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    // Before API 24 a plain file URI is handed to the installer.
                    install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                }
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(install);
                // Resolves once the installer screen has launched, not once the package is
                // installed.
                call.resolve();
            } catch (Exception e) {
                e.printStackTrace();
                call.reject("installApk: " + e.getMessage(), e);
            }
        }
    }


    @PluginMethod
    public void messageNum(PluginCall call) {
        String messageNum = call.getString("msgNum");
        Log.i(TAG, "messagesNum: "+messageNum);
        // A missing or empty msgNum is taken to mean no unread messages: the call is rejected and
        // every badge is cleared. Otherwise the string is parsed as a base-10 int, so "3" sets the
        // badge to 3.
        if (TextUtils.isEmpty(messageNum)){
            call.reject("messagesNum: 没有未读信息");
            BadgerManager.badgerRemoveAll(getContext());
        }else {
            BadgerManager.addBadgerNum(getContext(), Integer.parseInt(messageNum));
            call.resolve();
        }


    }
}
