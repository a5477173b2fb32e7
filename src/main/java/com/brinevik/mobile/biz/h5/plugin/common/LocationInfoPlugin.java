/*
 * Reports the device's location to the page as JSON, with an address when one can be looked up.
 * Each call first checks that the GPS provider is enabled. If it is not, the plugin registers
 * itself with H5PluginResultManager and opens the system location settings, and the settings
 * result brings control back to the same check. Once GPS is on, the last known location is read,
 * after a permission check on Android M and later. Either coordinates or an error object then go
 * to the callback name saved by execute. The callback and its name live in fields, so they hold
 * the most recent call.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.brinevik.mobile.biz.h5.plugin.util.LocationUtil;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.h5container.H5PluginResultManager;
import com.brinevik.mobile.h5core.h5container.OnH5PluginResult;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：  获得地理位置信息
 * 类名为:LocationInfoPlugin
 */
public class LocationInfoPlugin extends YTBasePlugin implements OnH5PluginResult {
    private final String PLUGIN_NAME = "locationInfo";
    /**
     * The requestCode 100 constant is not used.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;
    private static final int PRIVATE_CODE = 1315;//开启gps设置的
    /**
     * Set by each execute and used by every reply, including the one sent after the user returns
     * from location settings.
     */
    private WVJBResponseCallback wvjbResponseCallback;
    /**
     * Function name taken from "LocationCallBack"; it is "" when the key is missing.
     */
    private String func;

    public LocationInfoPlugin(Activity activity, WebViewJavascriptBridgeClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback jsCallback) {
        wvjbResponseCallback = jsCallback;
        try {
            JSONObject dataObject = new JSONObject(params);
            func = dataObject.optString("LocationCallBack");
            showGPSContacts();
        } catch (JSONException e) {
            // Invalid params JSON is only printed; no location lookup runs and the page gets no
            // reply.
            e.printStackTrace();
        }
    }

    /**
     * 描述：  看定位服务是否开启
     */
    public void showGPSContacts() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled) {
            getLocation();
        } else {
            Toast.makeText(activity, "系统检测到未开启GPS定位服务,请开启", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Registering first lets onResult receive the settings result, and onResult drops the
            // registration again.
            H5PluginResultManager.getInstance().put(LocationInfoPlugin.this);
            activity.startActivityForResult(intent, PRIVATE_CODE);
        }
    }

    /**
     * 获取地理位置
     */
    private void getLocation() {
        //获取定位服务
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        //判断是否具有权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only ACCESS_FINE_LOCATION is requested, so the granted runnable checks both fine and
            // coarse location again. The denied runnable and any missing grant both reply with the
            // error object.
            PermissionHelper.runOnPermissionGranted(activity, new Runnable() {
                @Override
                public void run() {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        String locationProvider = LocationUtil.getLocationProvider(activity);
                        // An empty provider name from LocationUtil counts as no location and
                        // yields the error reply.
                        if (TextUtils.isEmpty(locationProvider)) {
                            updateLocation(null);
                        } else {
                            // A null last-known fix for the chosen provider falls back to scanning
                            // every enabled provider.
                            Location location = locationManager.getLastKnownLocation(locationProvider);
                            //判断是否为空null
                            if (location == null) {
                                //是否获取定位信息
                                location = getLocationInfo(locationManager);
                            }
                            updateLocation(location);
                        }
                    } else {
                        updateLocation(null);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    updateLocation(null);
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            // Before Android M there is no runtime grant to wait for, so the same lookup runs at
            // once.
            Location location = locationManager.getLastKnownLocation(LocationUtil.getLocationProvider(activity));
            if (location == null) {
                location = getLocationInfo(locationManager);
            }
            updateLocation(location);
        }
    }

    //获取定位信息
    private Location getLocationInfo(LocationManager locationManager) {
        // Walks the enabled providers in the order getProviders returns them and keeps the first
        // non-null last-known fix. For example, with providers [gps, network] where only network
        // has a fix, network's fix is returned. An empty list, or no fix anywhere, gives null.
        Location location = null;
        //遍历所有的定位方式
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            } else {
                //如果location不为空,那么就找到了,直接返回
                break;
            }
        }
        return location;
    }

    private void updateLocation(Location location) {
        JSONObject result = new JSONObject();
        // Null means no path above found a fix, and it is answered with {"error": ...} instead of
        // coordinates.
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Geocoder gc = new Geocoder(activity, Locale.getDefault());
            try {
                // The Geocoder may fail or return null or an empty list; the coordinates are still
                // sent then, just without address fields.
                result.put("Latitude", latitude);
                result.put("Longitude", longitude);
                List<Address> locationList = gc.getFromLocation(latitude, longitude, 1);
                if (locationList != null && locationList.size() > 0) {
                    Address address = locationList.get(0);
                    result.put("City", address.getLocality());
                    result.put("Country", address.getCountryName());
                    result.put("CountryCode", address.getCountryCode());
                    result.put("Name", address.getFeatureName());
                    // Name and Street both take the feature name. The address fields are only
                    // added when the geocoder returns at least one result, and only the first
                    // result is used.
                    result.put("Street", address.getFeatureName());
                    result.put("State", address.getAdminArea());
                    result.put("SubLocality", address.getSubLocality());
                }
                wvjbResponseCallback.onCallback(func, result);
            } catch (JSONException e) {
                // A JSON error, or any throwable other than IOException, is only logged, so in
                // those cases the page receives no reply.
                e.printStackTrace();
            } catch (IOException e) {
                Logs.e("locationInfo", e.getMessage());
                wvjbResponseCallback.onCallback(func, result);
            } catch (Throwable e) {
                Logs.e("locationInfo", e.getMessage());
            }
        } else {
            try {
                result.put("error", "无法获取经纬度");
                wvjbResponseCallback.onCallback(func, result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The plugin unregisters on any result, and showGPSContacts re-registers if GPS is
        // still off.
        H5PluginResultManager.getInstance().remove(this);
        // Any other request code is ignored after unregistering. PRIVATE_CODE reruns the GPS
        // check, which loops back to settings while GPS stays off.
        switch (requestCode) {
            case PRIVATE_CODE:
                showGPSContacts();
                break;
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
