/*
 * Forwards a web page's POST request through APPRestIpv6Client after adding clock-offset,
 * timestamp and nonce fields to the page's parameters. execute parses the bridge arguments and
 * wraps the page's success and failure function names in an AppJSResponseHandler. It then sends
 * the request, and the response comes back asynchronously through that handler, which calls the
 * page back via the bridge callback.
 */
package com.brinevik.mbank.sdk.plugin;

import android.app.Activity;
import android.widget.Toast;

import com.brinevik.mbank.sdk.ZjnxApp;
import com.brinevik.mbank.sdk.ipv6test.APPRestIpv6Client;
import com.brinevik.mobile.biz.h5.sdk.GetSysDate;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mbank.sdk.ipv6test.AppJSResponseHandler;
import com.brinevik.mobile.network.http.APPResponseError;
import com.brinevik.mobile.network.param.YTBaseRequestParams;

import java.math.BigInteger;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求插件 SDK专用
 *
 * @ClassName HttpPostProxyPlugin
 */

public class HttpPostProxyPlugin extends YTBasePlugin {

    private final String PLUGIN_NAME = "post";

    public HttpPostProxyPlugin(Activity activity, WebViewJavascriptBridgeClient webViewJavascriptBridgeClient) {
        super(activity, webViewJavascriptBridgeClient);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.optString("url");
            String requestParams = jsonObject.optString("params");
            // The "params" field is itself a JSON object encoded as a string. If it is missing,
            // optString gives "" and this constructor throws JSONException, so the catch below
            // logs it and no request is sent and no callback fires.
            JSONObject requestParamsJson = new JSONObject(requestParams);
            final String successCallback = jsonObject.optString("success");
            final String failCallback = jsonObject.optString("failure");
            // On success the server body goes to the page's success function as JSON. On failure
            // the page gets a text message built from the status code, e.g. code 404 ends in "
            // code:404".
            AppJSResponseHandler handler = new AppJSResponseHandler() {
                @Override
                public void onSuccess(String json, String successFunc) {
                    responseCallback.onJsonTypeCallback(successCallback, json);
                }

                @Override
                public void onFailure(int statusCode, String resultJson) {
                    responseCallback.onCallback(failCallback, APPResponseError.getCustomErrorMsg(statusCode) + " code:" + statusCode);
                }
            };
            handler.successFunc = successCallback;
            handler.failureFunc = failCallback;

            //获取服务器系统时间
            if (ZjnxApp.TIMELOCK.equals("")) {
                Toast.makeText(activity, "获取服务器时间失败,请重试", Toast.LENGTH_LONG).show();
                return;
            }
            BigInteger serverTime = new BigInteger(ZjnxApp.TIMELOCK);
            String localTime = GetSysDate.data();
            // The offset is server time minus local time, both parsed as decimal integers, e.g.
            // 1005 and 1000 give "5". A non-numeric value throws NumberFormatException, which the
            // JSONException catch does not handle.
            String timeOffset = serverTime.subtract(new BigInteger(localTime)) + "";
            requestParamsJson.put("_timeOffSet", timeOffset);
            requestParamsJson.put("_timeStamp", System.currentTimeMillis() + "");
            requestParamsJson.put("_nonce", UUID.randomUUID().toString());
            APPRestIpv6Client.post(url,
                    new YTBaseRequestParams(requestParamsJson.toString()), handler, "");
        } catch (JSONException ex) {
            Logs.e("Exception", ex.getMessage(), ex);
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
