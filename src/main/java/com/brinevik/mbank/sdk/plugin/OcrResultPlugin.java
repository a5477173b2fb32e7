/*
 * Hands an OCR result tag from a web page to JumpWebViewReceiver by an explicit broadcast. execute
 * reads the "tag" argument and sends it as the "url" extra, with the plugin's own name as the
 * "tag" extra. The bridge callback is never called, and a JSON parse failure only prints a stack
 * trace.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.brinevik.mbank.sdk.receiver.JumpWebViewReceiver;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ocr识别结果回传
 *
 */

public class OcrResultPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "OcrResult";

    public OcrResultPlugin(Activity activity, WebViewJavascriptBridgeClient webViewJavascriptBridgeClient) {
        super(activity, webViewJavascriptBridgeClient);
    }

    @Override
    public void execute(String params, WVJBResponseCallback callback) {
        try {
            JSONObject json = new JSONObject(params);
            // A missing tag gives an empty string, which is still broadcast.
            String url = json.optString("tag");

            Intent intent = new Intent(activity, JumpWebViewReceiver.class);
            intent.putExtra("url", url);
            intent.putExtra("tag", PLUGIN_NAME);
            activity.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
