/*
 * Lets a web page show or hide the native title bar of its hosting WebViewActivity, using a JSON
 * payload whose "type" is "show" or "hide". Calls made from any other activity do nothing.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;

import com.brinevik.mobile.biz.h5.container.WebViewActivity;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换标题栏
 */
public class ToggleTopBarPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "navBarType";

    public ToggleTopBarPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridgeClient) {
        super(activity, jsBridgeClient);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public void execute(String data, WVJBResponseCallback callback) {
        if (activity instanceof WebViewActivity) {
            WebViewActivity webViewActivity = (WebViewActivity) activity;
            try {
                JSONObject jsonObject = new JSONObject(data);
                // getString throws when "type" is missing, so that payload lands in the catch
                // block and only prints a stack trace. An unknown value falls through both
                // branches unchanged.
                String type = jsonObject.getString("type");
                // Skips the change while the activity is finishing.
                if(!webViewActivity.isFinishing() ){
                    if("show".equals(type)){
                        webViewActivity.setTopBarVisibility(true);
                    }else if("hide".equals(type)){
                        webViewActivity.setTopBarVisibility(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
