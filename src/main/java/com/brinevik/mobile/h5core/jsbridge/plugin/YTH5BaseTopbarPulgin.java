/*
 * Base for top-bar plugins that fixes pluginName to "initPageTitle", so subclasses implement only
 * execute.
 */
package com.brinevik.mobile.h5core.jsbridge.plugin;

import android.app.Activity;

import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;

public abstract class YTH5BaseTopbarPulgin extends YTBasePlugin {

	public YTH5BaseTopbarPulgin(Activity activity,
			WebViewJavascriptBridgeClient bridge) {
		super(activity, bridge);
	}

	protected final String name = "initPageTitle";

	@Override
	public String pluginName() {
		return name;
	}

}
