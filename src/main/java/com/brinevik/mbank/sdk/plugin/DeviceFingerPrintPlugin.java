/*
 * Gets a device fingerprint from FRMS and sends it to the JavaScript callback named under the
 * CallBack key. The same callback name receives the fingerprint on success and the error text on
 * failure. The page has to tell the two apart from the value itself. Invalid JSON leaves the name
 * from an earlier call, or null before any call.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;

import cn.com.dorrario.dfp.android.FRMS;
import cn.com.dorrario.dfp.android.obj.customer.DFPCallback;

import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备指纹插件
 */
public class DeviceFingerPrintPlugin extends YTBasePlugin{
    private final String PLUGIN_NAME = "BSDeviceFingerPrint";
    private String callBack;

    public DeviceFingerPrintPlugin(Activity activity, WebViewJavascriptBridgeClient bridge) {
        super(activity, bridge);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback wvjbResponseCallback) {
        // 参数解析
        try {
            JSONObject jsonObject = new JSONObject(params);
            this.callBack = jsonObject.optString("CallBack");
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Captured in a final local so the asynchronous callbacks use this call's name, even if a
        // later execute changes the field.
        final String callBack = this.callBack;
        FRMS.instance().getFingerPrint(5000, new DFPCallback() {
            @Override
            public void onSuccess(String fingerPrint) {
                wvjbResponseCallback.onCallback(callBack, fingerPrint);
            }

            @Override
            public void onFailed(String error) {
                wvjbResponseCallback.onCallback(callBack, error);
            }
        });
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
