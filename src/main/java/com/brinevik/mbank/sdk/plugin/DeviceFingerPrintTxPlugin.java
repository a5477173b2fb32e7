/*
 * Gets a device token from FRMS in the same way as the fingerprint plugin. One callback name, read
 * from the CallBack key, receives either the token or the error text. Invalid JSON leaves the name
 * from an earlier call, or null before any call.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;

import cn.com.dorrario.dfp.android.FRMS;
import cn.com.dorrario.dfp.android.obj.customer.TokenCallback;

import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备指纹Token插件
 */
public class DeviceFingerPrintTxPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "TXDeviceFingerPrint";
    private String callBack;

    public DeviceFingerPrintTxPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback wvjbResponseCallback) {
        // 参数解析
        try {
            JSONObject jsonObject = new JSONObject(params);
            // JSON keys are case-sensitive, so a request that sends callBack instead of CallBack
            // leaves the name as an empty string.
            this.callBack = jsonObject.optString("CallBack");
        }catch (JSONException e){
            e.printStackTrace();
        }
        FRMS.instance().getDeviceToken(5000, new TokenCallback() {
            @Override
            public void onTokenSuccess(String token) {
                // The field is read when the token arrives rather than when execute ran, so it
                // holds whatever the latest execute stored.
                wvjbResponseCallback.onCallback(callBack, token);
            }

            @Override
            public void onTokenFailed(String error) {
                wvjbResponseCallback.onCallback(callBack, error);
            }
        });
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
