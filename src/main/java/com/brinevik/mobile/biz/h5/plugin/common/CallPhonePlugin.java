/*
 * Lets a web page start a phone call through the app's call dialog, asking for the CALL_PHONE
 * permission first if it is missing. execute subscribes the plugin to the default EventBus, stores
 * the number and calls callPhone. If the permission is already held, the dialog opens at once and
 * the plugin unsubscribes. Otherwise a permission request is started and onPermissonResultEvent
 * finishes the job. The phoneNumber field carries the number across that asynchronous gap.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.Manifest;
import android.app.Activity;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.component.permission.PermissionActivity;
import com.brinevik.mobile.component.permission.PermissonResultEvent;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.ytui.widget.PhoneCallTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5插件：拨打电话
 */
public class CallPhonePlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "callPhone";

    public CallPhonePlugin(Activity activity, WebViewJavascriptBridgeClient webviewClient) {
        super(activity, webviewClient);
    }

    /**
     * Request code and permission list handed to PermissionActivity; the list holds CALL_PHONE
     * only.
     */
    private static final int PERSSION_PHONE_REQUEST_CODE = 3;
    private static final String[] PERMISSIONS_PHONE = {Manifest.permission.CALL_PHONE};
    private String phoneNumber;


    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        try {
            // Subscribing before callPhone lets the permission result event reach this instance;
            // the check avoids a second registration on repeated calls.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            JSONObject jsonObject = new JSONObject(params);
            // optString yields an empty string, not null, when phoneNo is absent, so callPhone
            // still runs in that case.
            String phoneNumber = jsonObject.optString("phoneNo");
            this.phoneNumber = phoneNumber;
            callPhone(phoneNumber);

        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }


    public void callPhone(String content) {

        if (content == null) {
            return;
        }

        if (PermissionActivity.hasPermissions(activity, PERMISSIONS_PHONE)) {
            PhoneCallTool.showCallDialog(activity, content);
            EventBus.getDefault().unregister(this);
        } else {
            // This instance's hashCode goes with the request so the result event can be matched
            // back to it.
            PermissionActivity.requestPermissionForActivity(activity, true, PERSSION_PHONE_REQUEST_CODE,
                    PERMISSIONS_PHONE, activity.getString(R.string.permissions_call_phone), this.hashCode());
        }

    }

    @Subscribe
    public void onPermissonResultEvent(PermissonResultEvent event) {
        // The hash check ignores results meant for other plugin instances. Any result other than
        // RESULT_CODE_PERMISSIONS_SUCC unregisters without calling.
        if (event.mHashcode == this.hashCode() && event.mResutCode == PermissionActivity.RESULT_CODE_PERMISSIONS_SUCC) {//同意
            PhoneCallTool.showCallDialog(activity, phoneNumber);
        }
        // Unregisters after its own result, granted or not, so each execute handles at most one
        // permission result.
        if (event.mHashcode == this.hashCode()) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
