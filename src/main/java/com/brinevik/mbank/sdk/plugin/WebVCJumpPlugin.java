/*
 * Opens a new page when the web page asks for one. It first stores the "params" value in
 * H5ParamsCache. It then uses "isThird" to choose between starting the page through ZjnxSdk or
 * broadcasting it to JumpWebViewReceiver with the "webVCJump" tag. A "HiddenNetworkMask" of "true"
 * also closes the current page.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.mbank.sdk.ZjnxSdk;
import com.brinevik.mbank.sdk.cache.H5ParamsCache;
import com.brinevik.mbank.sdk.receiver.JumpWebViewReceiver;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地新开窗口
 */
public class WebVCJumpPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "webVCJump";

    public WebVCJumpPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridgeClient) {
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
            String hiddenNetworkMask = jsonObject.optString("HiddenNetworkMask");
            String jumpType = jsonObject.optString("JumpType");
            String webUrl = jsonObject.optString("WebURL");
            String params = jsonObject.optString("params");
            String isThird = jsonObject.optString("isThird");
            // Params are cached before the branch choice, so they are stored even when isThird
            // matches neither value.
            H5ParamsCache.setParamsCache(params);
            // Only the exact strings "false" and "true" act, so a missing or other value opens
            // nothing.
            if("false".equals(isThird)){
                ZjnxSdk.getInstance().startH5Page(activity,webUrl);
            }
            if("true".equals(isThird)){
                Intent intent = new Intent(activity, JumpWebViewReceiver.class);
                intent.putExtra("url",webUrl);
                intent.putExtra("tag",PLUGIN_NAME);
                activity.sendBroadcast(intent);
            }
            // This runs after either launch. For example, isThird "true" with HiddenNetworkMask
            // "true" broadcasts and then finishes this activity.
            if ("true".equals(hiddenNetworkMask)) {
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
