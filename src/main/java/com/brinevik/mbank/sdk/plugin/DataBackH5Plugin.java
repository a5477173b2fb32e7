/*
 * Sends the last value held in H5ParamsCache to the callback the page names, then clears the
 * cache.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;

import com.brinevik.mbank.sdk.cache.H5ParamsCache;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将缓存的参数回传给H5页面
 */
public class DataBackH5Plugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "databackH5";

    public DataBackH5Plugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }
    /**
     * Kept as a field, so invalid JSON leaves the name from an earlier call, or null before any
     * call.
     */
    private String callBack;

    @Override
    public void execute(String params, final WVJBResponseCallback wvjbResponseCallback) {

        // 参数解析
        try {
            JSONObject jsonObject = new JSONObject(params);
            callBack = jsonObject.optString("callBack");
        }catch (JSONException e){
            e.printStackTrace();
        }

        String paramsData = H5ParamsCache.getLastCache();
        wvjbResponseCallback.onCallback(callBack, paramsData);
        // Cleared after the callback, so this call's answer still carries the cached value; a
        // later call reads the cache after this clear.
        H5ParamsCache.clear();
    }

    @Override
    public String pluginName() {return PLUGIN_NAME;}
}
