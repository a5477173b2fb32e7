/*
 * Takes the payment result from the web page and keeps the raw payload in PayResultCache. It then
 * forwards the payload to JumpWebViewReceiver under the "payResult" tag and closes the current
 * page.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.mbank.sdk.cache.PayResultCache;
import com.brinevik.mbank.sdk.cache.PayResultVo;
import com.brinevik.mbank.sdk.receiver.JumpWebViewReceiver;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

public class PayResultH5Plugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "payResult";

    public PayResultH5Plugin(Activity activity, WebViewJavascriptBridgeClient jsBridgeClient) {
        super(activity, jsBridgeClient);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public void execute(String data, WVJBResponseCallback callback) {
        PayResultVo payResultVo = new PayResultVo();
        payResultVo.setData(data);
        PayResultCache.setPayResultCache(payResultVo);
        Intent intent = new Intent(activity, JumpWebViewReceiver.class);
        // The whole payload travels as the "url" extra, and the receiver parses it as JSON with a
        // "data" field that holds a second JSON string.
        intent.putExtra("url",data);
        intent.putExtra("tag","payResult");
        activity.sendBroadcast(intent);
        // Finishing after the broadcast leaves opening the return page to the receiver.
        activity.finish();
    }
}
