/*
 * Runs an HTTP POST for the page. The page names a service path, a request body string and two
 * callback function names, and the reply goes back to whichever name matches the outcome. The
 * request and its handler share one random tag from CryptoUtil. The call returns at once, and the
 * answer arrives later through the handler.
 */
package com.brinevik.mobile.biz.h5.plugin.common;

import android.app.Activity;

import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.network.http.APPResponseError;
import com.brinevik.mobile.network.http.APPRestClient;
import com.brinevik.mobile.network.http.AppJSResponseHandler;
import com.brinevik.mobile.network.param.YTBaseRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: H5向app发起http请求的动作
 * <p>
 * 类名为: HttpPostProxyPlugin
 * <p>
 * 功能描述:
 * 1) 支持http POST
 */

public class HttpPostProxyPlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "post";

    public HttpPostProxyPlugin(Activity activity, WebViewJavascriptBridgeClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params, final WVJBResponseCallback responseCallback) {
        try {
            JSONObject dataObject = new JSONObject(params);
            // optString gives "" for a missing key, so an absent url, params, success or failure
            // still goes ahead as an empty string instead of stopping the call.
            String url = dataObject.optString("url");
            String optJsonString = dataObject.optString("params");
            final String success = dataObject.optString("success");
            final String failure = dataObject.optString("failure");

            String requestTag = CryptoUtil.genRandomKey();

            // Success hands the body to the page as JSON, failure the error text and code, each to
            // the function name the page supplied.
            AppJSResponseHandler jsHandler = new AppJSResponseHandler(requestTag) {

                @Override
                public void onSuccess(String content, String successFunc) {
                    responseCallback.onJsonTypeCallback(success, content);
                }

                @Override
                public void onFailure(int errCode, String failureFunc) {
                    // The page gets the mapped message plus the code; for example, errCode 500
                    // becomes "<message for 500> code:500".
                    responseCallback.onCallback(failure, APPResponseError.getCustomErrorMsg(errCode) + " code:" + errCode);
                }
            };
            jsHandler.successFunc = success;
            jsHandler.failureFunc = failure;

            YTBaseRequestParams requestParams = new YTBaseRequestParams(optJsonString);

            APPRestClient.post(ServiceUrlManager.getServiceAbsUrl(url), requestParams, jsHandler, requestTag);
        } catch (JSONException e) {
            // Only malformed params JSON lands here; it is logged, no request is sent and neither
            // callback runs.
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
