/*
 * Handles the "gotoBack" bridge call by finishing the hosting activity, which closes the current
 * page; the parameters are ignored and no response is sent back to JavaScript.
 */
package com.brinevik.mobile.biz.h5.plugin.topbar;

import android.app.Activity;

import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

/**
 * 返回上一个H5界面
 */
public class GotoBackPlugin extends YTBasePlugin {

	private final String PLUGIN_NAME = "gotoBack";

	public GotoBackPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
		super(activity, bridgeClient);
	}

	@Override
	public void execute(String paramStr, WVJBResponseCallback responseCallback) {
		activity.finish();
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}
}
