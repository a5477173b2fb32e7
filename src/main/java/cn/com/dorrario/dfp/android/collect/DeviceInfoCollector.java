/*
 * Gathers a sorted map of string facts: DfpConfig values, Build fields and the current time, plus
 * package name, screen size and ANDROID_ID when a Context was given. Every value passes through
 * put, which drops nulls and strips '=' and '&'. collectJsonInfo wraps that same map as JSON.
 */
package cn.com.dorrario.dfp.android.collect;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.com.dorrario.dfp.android.utilities.BSLog;
import cn.com.dorrario.dfp.android.utilities.DfpConfig;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Plain device facts for the fingerprint and token requests. The map is never empty, and no value
 * holds '=' or '&' (GeneratorManager packs the map as a query string).
 */
public class DeviceInfoCollector {
    private final Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    public Map<String, String> collectInfoMap() {
        // A TreeMap keeps the keys in alphabetical order, so the pairs come out in the same order
        // on every call.
        Map<String, String> info = new TreeMap<>();
        put(info, "platform", DfpConfig.platform);
        put(info, "sdkVersion", DfpConfig.SDK_VERSION);
        put(info, "appId", DfpConfig.appId);
        put(info, "deviceId", DfpConfig.deviceId);
        put(info, "sessionId", DfpConfig.sessionId);
        put(info, "brand", Build.BRAND);
        put(info, "manufacturer", Build.MANUFACTURER);
        put(info, "model", Build.MODEL);
        put(info, "osVersion", Build.VERSION.RELEASE);
        put(info, "sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        put(info, "timestamp", String.valueOf(System.currentTimeMillis()));
        // With a null Context, the packageName, screen and androidId keys are simply absent.
        if (context != null) {
            put(info, "packageName", context.getPackageName());
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width by height in pixels, e.g. "1080x2340".
            put(info, "screen", dm.widthPixels + "x" + dm.heightPixels);
            // A failure here only logs; the other keys are kept and androidId is left out.
            try {
                put(info, "androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception e) {
                BSLog.w("androidId unavailable");
            }
        }
        return info;
    }

    /**
     * The same pairs as collectInfoMap, as the JSON body of the token request.
     */
    public JSONObject collectJsonInfo() {
        return new JSONObject(collectInfoMap());
    }

    /**
     * A null value leaves the key out entirely; otherwise '=' and '&' are removed, so "a=b&c" is
     * stored as "abc".
     */
    private static void put(Map<String, String> info, String key, String value) {
        if (value != null) {
            info.put(key, value.replace("=", "").replace("&", ""));
        }
    }
}
