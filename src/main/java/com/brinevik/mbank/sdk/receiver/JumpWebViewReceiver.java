/*
 * Opens H5 pages for broadcasts from the plugins, choosing the path by the "tag" extra. For
 * "webVCJump" and "OcrResult", the "url" extra is saved and opened as is. For "payResult", that
 * extra is a JSON payload from which a return URL is built.
 */
package com.brinevik.mbank.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinevik.mbank.sdk.ZjnxSdk;
import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpWebViewReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("url");
        String tag = intent.getStringExtra("tag");
        if("webVCJump".equals(tag) || "OcrResult".equals(tag)) {
            ZjnxSdk.getInstance().saveUrlParameter(url);
            ZjnxSdk.getInstance().startTargetH5Page(context, url);
        }
        if("payResult".equals(tag)) {
            try {
                JSONObject jsonObject = new JSONObject(url);
                // The "data" value is itself a JSON string, so it is parsed a second time to reach
                // returnUrl. A missing field throws, and the exception is only printed.
                String data = jsonObject.getString("data");
                JSONObject dataJson = new JSONObject(data);
                String returnUrl = dataJson.getString("returnUrl");
                if (returnUrl != null) {
                    // Appends the stored "appId" and "payId" values with "&", so returnUrl should
                    // already carry a query string. For example, "p?x=1" with A1 and P9 gives
                    // "p?x=1&appId=A1&prodId=P9".
                    String fullReturnUrl = returnUrl+"&appId="+ SharedPreferenceUtil.getInfoFromShared("appId","")
                            +"&prodId="+SharedPreferenceUtil.getInfoFromShared("payId","");
                    ZjnxSdk.getInstance().saveUrlParameter(fullReturnUrl);
                    ZjnxSdk.getInstance().startTargetH5Page(context,fullReturnUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
