/*
 * Answers the page with the flag stored under the shared-preference key "TAG", which
 * SetWelcomeViewFlagH5Plugin sets to "YES". A value of "NO" is the default given to the read, so
 * the page sees "NO" until that flag has been written.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;

import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：  获取是否第一次安装app
 * 类名为:GetWelcomeViewFlagH5Plugin
 */
public class GetWelcomeViewFlagH5Plugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "getWelcomeViewFlag";
    private String getWelcomeViewCallBack;

    public GetWelcomeViewFlagH5Plugin(Activity activity, WebViewJavascriptBridgeClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback jsCallback) {
        try {
            JSONObject dataObject = new JSONObject(params);
            // The field keeps its earlier value if the params fail to parse, so the reply then
            // goes to the name from the last good call, or to null on the first call.
            getWelcomeViewCallBack = dataObject.optString("GetWelcomeViewCallBack");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String res = SharedPreferenceUtil.getInfoFromShared("TAG", "NO");
        jsCallback.onCallback(getWelcomeViewCallBack, res);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
