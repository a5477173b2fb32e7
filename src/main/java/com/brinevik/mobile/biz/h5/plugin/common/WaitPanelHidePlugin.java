/*
 * Answers the page's hideWaitPanel request by asking the hosting bridge to hide its waiting panel.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;

import com.brinevik.mobile.h5core.h5container.YTWebViewJsbridgeClient;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

/**
 * 隐藏H5等待面板
 */
public class WaitPanelHidePlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "hideWaitPanel";

    public WaitPanelHidePlugin(Activity context, WebViewJavascriptBridgeClient client) {
        super(context, client);
    }

    @Override
    public void execute(String data, WVJBResponseCallback callback) {
        // Only a YTWebViewJsbridgeClient bridge offers hideWaitPanel; with any other bridge the
        // request does nothing, and the callback is not invoked in either case.
        if (bridge instanceof YTWebViewJsbridgeClient) {
            ((YTWebViewJsbridgeClient) bridge).hideWaitPanel();
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
