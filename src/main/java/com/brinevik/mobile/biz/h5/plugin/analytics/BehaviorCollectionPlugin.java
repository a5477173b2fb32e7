/*
 * Forwards an analytics event from a web page to the app's click tracker. The bridge calls execute
 * with the raw parameter string, which is passed through unparsed together with the hosting
 * activity. No response is sent back to the page.
 */
package com.brinevik.mobile.biz.h5.plugin.analytics;

import android.app.Activity;

import com.brinevik.mobile.component.analytics.YTAnalytics;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

public class BehaviorCollectionPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "BehaviorCollection";

    public BehaviorCollectionPlugin(Activity activity, WebViewJavascriptBridgeClient webviewClient) {
        super(activity, webviewClient);
    }


    @Override
    public void execute(String params, WVJBResponseCallback responseCallback) {
        YTAnalytics.clickTracker().onEventH5(activity, params);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
