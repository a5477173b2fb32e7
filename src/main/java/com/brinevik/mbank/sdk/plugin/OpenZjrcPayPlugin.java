/*
 * Handles the "openFSHL" bridge call by opening an external app through the URL scheme in the JSON
 * payload. If no activity can handle that scheme, it shows a short toast and reuses the same
 * intent for a fallback chain. The chain tries an app-store details link first, then a web
 * download page.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.ytui.widget.toast.ToastTools;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenZjrcPayPlugin extends YTBasePlugin {
    private static final String PLUGIN_NAME = "openFSHL";

    public OpenZjrcPayPlugin(Activity activity, WebViewJavascriptBridgeClient jsBridgeClient) {
        super(activity, jsBridgeClient);
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public void execute(String data, WVJBResponseCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String urlScheme = jsonObject.optString("URLScheme");
            // A payload without URLScheme, or with an empty one, ends the call silently, with no
            // toast and no callback.
            if( TextUtils.isEmpty(urlScheme) )
                return;
            Intent intent = new Intent();
            intent.setData(Uri.parse(urlScheme));
            intent.setAction(Intent.ACTION_VIEW);
            // The flag stays on the reused intent, so both fallback launches below also start in a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when no installed app handles the scheme, and that null
            // selects the fallback chain.
            if(activity.getPackageManager().resolveActivity(intent, 0) != null){
                activity.startActivity(intent);
            }else{
                ToastTools.showShort( activity,"丰收互联不存在");
                intent.setData(Uri.parse("market://details?id=com.brinevik.zjrc.mfs.android"));
                intent.setAction(Intent.ACTION_VIEW);
                if(activity.getPackageManager().resolveActivity(intent, 0) != null){
                    activity.startActivity(intent);
                }else{
                    intent.setData(Uri.parse("https://www.bank.example/download.html"));
                    activity.startActivity(intent);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the page gets no callback.
            Logs.e( PLUGIN_NAME,e.getLocalizedMessage() );
        }

    }

}
