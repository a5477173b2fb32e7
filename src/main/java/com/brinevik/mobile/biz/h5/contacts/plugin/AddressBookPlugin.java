/*
 * Connects a page's JavaScript request to the native contact picker. execute registers the plugin
 * on the default EventBus, keeps the JS response callback and the page's callback names, and
 * starts ContactsActivity tagged with iCode. When a ContactClickEvent with the same tag arrives,
 * onContactClickEvent answers the page with either the delete function name or a name/phoneNumber
 * JSON object, then unregisters. execute must run before any event is handled, because the handler
 * reads the responseCallback and delFunc it stores.
 */
package com.brinevik.mobile.biz.h5.contacts.plugin;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.mobile.biz.h5.contacts.ContactClickEvent;
import com.brinevik.mobile.biz.h5.contacts.ContactsActivity;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "addressBook";
    private WVJBResponseCallback responseCallback;

    private String delFunc;
    /**
     * Sent to ContactsActivity as the "hashcode" extra and compared with
     * ContactClickEvent.hashCode, so the handler ignores events that carry any other tag.
     */
    private int iCode=0x10000001;

    /**
     * base 构造方法
     *
     * @param activity
     * @param jsbridgeClient
     */
    public AddressBookPlugin(Activity activity, WebViewJavascriptBridgeClient jsbridgeClient) {
        super(activity, jsbridgeClient);
    }

    @Override
    public void execute(String params, WVJBResponseCallback responseCallback) {
        try {
            // Without the isRegistered check, a repeated execute call would register the same
            // subscriber twice, and EventBus rejects that with an exception.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }
            this.responseCallback = responseCallback;
            JSONObject jsonObject = new JSONObject(params);
            String calllback=jsonObject.optString("CallBack");
            delFunc = jsonObject.optString("DelFunc");

            Intent intent=new Intent(activity, ContactsActivity.class);
            intent.putExtra("hashcode",iCode);
            intent.putExtra("callback",calllback);
            intent.putExtra("delFunc",delFunc);
            activity.startActivity(intent);
        } catch (JSONException e) {
            Logs.e("Exception", e.getMessage(), e);
            // Malformed params start no activity, so the subscription would never be answered and
            // is dropped here.
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe
    public void onContactClickEvent(ContactClickEvent event) {
        if(iCode==event.hashCode){
            if (event.calllback == null) {
                // the screen closed without a pick: nothing to send
            } else if (delFunc.equals(event.calllback)) {
                responseCallback.onCallback(delFunc);
            }else {
                JSONObject json=new JSONObject();
                try {
                    json.put("name",event.model.name);
                    json.put("phoneNumber",event.model.number);
                } catch (JSONException e) {
                    Logs.e("Exception", e.getMessage(), e);
                }
                responseCallback.onCallback(event.calllback,json);
            }
            // Unregistering after the first matching event means later events are ignored until
            // execute runs again.
            EventBus.getDefault().unregister(AddressBookPlugin.this);
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
