/*
 * Tells a web page whether the system is in night mode. execute reads the callback name from the
 * parameters and answers through the bridge with "0" when night mode is on and "1" otherwise.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取app是否开启暗黑模式
 * <p>
 * 暗黑模式判断
 */
public class DarkStylePlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "DarkStyle";
    private String callBack;

    public DarkStylePlugin(Activity activity, WebViewJavascriptBridgeClient webviewClient) {
        super(activity, webviewClient);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        String clientDarkMode = getDarkModeStatus(activity) ? "0" : "1";
        try {
            JSONObject jsonObject = new JSONObject(params);
            // callBack is a field, so if parsing fails the reply is still sent, using the name
            // from an earlier call (or null on the first call).
            callBack = jsonObject.optString("callBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        responseCallback.onCallback(callBack, clientDarkMode);
    }

    private static boolean getDarkModeStatus(Context context) {
        // uiMode packs several flags; masking with UI_MODE_NIGHT_MASK keeps only the night bits,
        // so an undefined night setting counts as not dark.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
