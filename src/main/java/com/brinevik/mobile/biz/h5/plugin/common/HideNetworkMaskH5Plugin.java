/*
 * Closes the hosting activity whenever the page calls it; the params are ignored and the page gets
 * no reply.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;

import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

/**
 * 描述：关闭当前页面
 * 类名为:HideNetworkMaskH5Plugin
 */
public class HideNetworkMaskH5Plugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "hideNetworkMask";

    public HideNetworkMaskH5Plugin(Activity activity, WebViewJavascriptBridgeClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback jsCallback) {
        // The activity is the one the plugin was constructed with, so this ends the screen the
        // plugin belongs to.
        activity.finish();
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
