/*
 * Opens the device's SMS composer addressed to the number the page passes as "phoneNo", without
 * replying to the page. The nested GetClientinfoPlugin is a separate plugin that answers the page
 * with the client OS code and the app version.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.AndroidUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：  短信发送动作
 * 类名为:SendSmsPlugin
 */
public class SendSmsPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "sendSms";

    public SendSmsPlugin(Activity activity, WebViewJavascriptBridgeClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback jsCallback) {
        try {
            JSONObject dataObject = new JSONObject(params);
            String mPhoneNo = dataObject.optString("phoneNo");
            // The number is appended as is; for example, phoneNo "12345" gives "smsto:12345". A
            // missing key gives "smsto:" with no recipient.
            Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mPhoneNo));
            activity.startActivity(mIntent);
        } catch (JSONException e) {
            // Only invalid params JSON reaches here; it is logged and no composer opens.
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    /**
     * 描述：获取手机信息
     */
    public static class GetClientinfoPlugin extends YTBasePlugin {
        //方法名称
        private final String PLUGIN_NAME = "getClientInfo";

        public GetClientinfoPlugin(Activity activity, WebViewJavascriptBridgeClient client) {
            super(activity, client);
        }

        //方法执行
        @Override
        public void execute(String params, final WVJBResponseCallback jsCallback) {
            // Replies with {"CLIENT_OS": "A", "CLIENT_VER_NO": <app version>} to the name given in
            // "callback". Invalid params JSON is logged and nothing is sent.
            try {
                JSONObject dataObject = new JSONObject(params);
                //方法回调
                String callback = dataObject.optString("callback");
                //放置获取信息的方法
                JSONObject data = new JSONObject();
                //数据中放置手机类型
                data.put("CLIENT_OS", "A");
                //放置获取APP版本号
                data.put("CLIENT_VER_NO", AndroidUtil.getAppVersion(activity.getApplicationContext()));
                //方法回调
                jsCallback.onCallback(callback, data);
            } catch (JSONException e) {
                Logs.e("Exception", e.getMessage(), e);
            }
        }

        //获取插件名称
        @Override
        public String pluginName() {
            return PLUGIN_NAME;
        }
    }
}
