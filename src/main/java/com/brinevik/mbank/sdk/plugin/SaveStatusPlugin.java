/*
 * Gives web pages a small key-value store in shared preferences. "write" saves a string under a
 * prefixed key, and "read" returns it through the bridge callback.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;

import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单页指定缓存key
 */
public class SaveStatusPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "saveStatus";

    public SaveStatusPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridgeClient) {
        super(activity, jsBridgeClient);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public void execute(String data, WVJBResponseCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String option = jsonObject.optString("option");
            // Any other option is ignored without a reply, and so is a missing one, because
            // optString gives "".
            if ("write".equals(option)) {
                String origin_key = jsonObject.optString("key");
                // The plugin name is prefixed to the page key, so key "step" is stored as
                // "saveStatusstep". Read applies the same prefix, so the two options always
                // address the same entry.
                String key = PLUGIN_NAME + origin_key;
                String value = jsonObject.optString("value");
                SharedPreferenceUtil.setInfoToShared(key, value);
            } else if ("read".equals(option)) {
                String origin_key = jsonObject.optString("key");
                String key = PLUGIN_NAME + origin_key;
                String value = SharedPreferenceUtil.getInfoFromShared(key);
                // The reply goes to the JS handler named in the payload's "callBack" field.
                callback.onCallback(jsonObject.optString("callBack"), value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
