/*
 * Configures a network-mask top bar from a JSON bridge call. It reads a title, a left icon name, a
 * logo type and a callback name, then passes them to the YTWebTopBarNetworkManage given through
 * setTopBarManage. Tapping the left icon sends the callback name back to JavaScript through the
 * response callback. If setTopBarManage has not been called before execute, the parsed values are
 * dropped.
 */
package com.brinevik.mobile.biz.h5.plugin.topbar;

import android.app.Activity;
import android.view.View;

import com.brinevik.mobile.biz.h5.container.YTWebTopBarNetworkManage;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网mask的title界面
 */
public class InitPageTitleNetworkPlugin extends YTBasePlugin {

	private final String PLUGIN_NAME = "reloadNetworkMaskHeader";

	private YTWebTopBarNetworkManage topBarManage;

	public void setTopBarManage(YTWebTopBarNetworkManage topBarManage) {
		this.topBarManage = topBarManage;
	}

	public InitPageTitleNetworkPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
		super(activity, bridgeClient);
	}

	@Override
	public void execute(String paramStr, final WVJBResponseCallback responseCallback) {
		try {
			JSONObject data = new JSONObject(paramStr);
			// A missing "Title" falls back to the placeholder text, while missing "Flag",
			// "ShowLogo" and "BouncedCallBack" default to "", 0 and "".
			String title = data.optString("Title", "无标题");
			String iconName = data.optString("Flag");
			int imgType = data.optInt("ShowLogo");
			final String callBack = data.optString("BouncedCallBack");
			if(imgType == 0){
				imgType = 0;
			}
			if (null != topBarManage) {
				topBarManage.setResponseCallback(responseCallback);
				topBarManage.initTopBarTitle(title);
				topBarManage.setTitleImg(imgType);//设置中间title
				//-----设置左侧back
				topBarManage.setLeftJsFunc(callBack);
				topBarManage.setLeftImg(iconName, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The callback name is sent as the response payload, so JavaScript
						// receives the string, for example "closeMask", rather than a result
						// object.
						responseCallback.onCallback(callBack);
					}
				});
			}
		} catch (JSONException e) {
			// Only the JSONObject constructor can throw here, so a malformed paramStr is logged
			// before any top-bar change is made.
			Logs.e("Exception", e.getMessage(), e);
		}
	}

	@Override
	public String pluginName() {
		return PLUGIN_NAME;
	}
}
