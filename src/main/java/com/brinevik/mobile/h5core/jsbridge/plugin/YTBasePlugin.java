/*
 * Base for JavaScript-bridge plugins. The bridge calls handler, which forwards to the subclass's
 * execute and logs any Exception instead of letting it propagate. Each subclass names itself
 * through pluginName.
 */
package com.brinevik.mobile.h5core.jsbridge.plugin;

import android.app.Activity;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBHandler;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;

public abstract class YTBasePlugin implements WVJBHandler {

	protected Activity activity;
	protected WebViewJavascriptBridgeClient bridge;

	public YTBasePlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
		this.activity = activity;
		this.bridge = bridge;
	}

	public abstract void execute(String params, WVJBResponseCallback callback);

	@Override
	public void handler(String params, WVJBResponseCallback callback) {
		try{
			execute(params, callback);
		}catch (Exception e){
			// When execute throws, the callback is not invoked here, so the page gets a reply only
			// if the plugin sent one before the exception.
			Logs.e(Exception.class.getSimpleName(), e.getMessage(), e);
		}
	}

	public abstract String pluginName();

}
