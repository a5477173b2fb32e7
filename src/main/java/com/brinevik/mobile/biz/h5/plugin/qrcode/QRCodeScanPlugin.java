/*
 * Serves the "sweepQRC" bridge call: it opens QRCodeScanActivity once camera permission is granted
 * and passes the scan result back to the page. execute registers the plugin on the default
 * EventBus and keeps the response callback and callback name in fields. The result arrives later
 * as a YTCallbackEvent on onBarcodeResultEvent, which replies with the event data and unregisters.
 * If permission is denied, a toast is shown instead.
 */
package com.brinevik.mobile.biz.h5.plugin.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.event.YTCallbackEvent;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.ytui.widget.toast.ToastTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScanPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "sweepQRC"; //constant value of function
    
    @Override
    public String pluginName() {
        return this.PLUGIN_NAME;
    }
    
    public QRCodeScanPlugin(Activity activitySource, WebViewJavascriptBridgeClient bridge) {
        super(activitySource, bridge);
    }

    private EventBus eventBus;
    private WVJBResponseCallback responseCallback;
    /**
     * These are kept between execute and the event handler, and a later execute overwrites them.
     */
    private String calllbackFunc;
    @Override
    public void execute(String params, WVJBResponseCallback responseCallback) {
        try {
            // EventBus throws if a subscriber registers twice, so the check keeps a single
            // registration across repeated calls made before a result arrives.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            this.responseCallback = responseCallback;
            JSONObject jsonObj = new JSONObject(params);
            this.calllbackFunc = jsonObj.optString("callback");
            // 相机权限授予后打开扫描界面，结果由 onBarcodeResultEvent 收到
            PermissionHelper.runOnPermissionGranted(activity, new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(new Intent(activity, QRCodeScanActivity.class));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    ToastTools.showShort(activity, activity.getString(R.string.qrcode_scan_permission_request_notice));
                }
            }, Manifest.permission.CAMERA);
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * While the plugin is registered, this receives every YTCallbackEvent posted to the default
     * bus, so the first such event after execute is taken as the scan result.
     */
    @Subscribe
    public void onBarcodeResultEvent(YTCallbackEvent event){  
        responseCallback.onCallback(calllbackFunc, event.data);
        // 收到结果后执行反注册
        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering after the first result stops later events from replying again until
            // execute registers once more.
            EventBus.getDefault().unregister(this);
        }
    }


}
