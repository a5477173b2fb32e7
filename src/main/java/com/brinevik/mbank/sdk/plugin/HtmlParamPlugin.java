/*
 * Returns the URL parameter string held by the ZjnxSdk singleton to the JavaScript callback named
 * under the CallBack key. It answers at once, with no dialog and no asynchronous step.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;

import com.brinevik.mbank.sdk.ZjnxSdk;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将SDK中的URL参数回传给H5页面
 */
public class HtmlParamPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "htmlParam";
    private String callBack;

    public HtmlParamPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String params, WVJBResponseCallback wvjbResponseCallback) {

        try {
            JSONObject jsonObject = new JSONObject(params);
            // Key case matters: a request using callBack gets an empty callback name.
            callBack = jsonObject.optString("CallBack");
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Read on every call, so the page receives the value current at call time.
        String urlParameter = ZjnxSdk.getInstance().getUrlParameter();
        wvjbResponseCallback.onCallback(callBack,urlParameter);
    }
    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
