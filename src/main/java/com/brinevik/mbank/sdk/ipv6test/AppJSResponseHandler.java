/*
 * The SDK client's HTTP result handler for JS calls. It checks the body and lets the gateway
 * parser find the status, decrypts encrypted bodies, and sends each outcome to onSuccess or
 * onFailure with the page's callback name. Business and parse failures go to successFunc as a
 * status/message JSON object. Transport errors, empty bodies and failed decryption go to
 * failureFunc as codes.
 */
package com.brinevik.mbank.sdk.ipv6test;

import com.brinevik.http.HttpResponseException;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.http.APPResponseDecryptDelegate;
import com.brinevik.mobile.network.http.APPResponseError;
import com.brinevik.mobile.network.process.V1DataProcessor;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Headers;

import org.json.JSONObject;

/**
 * The SDK client's handler for JS calls: the result goes to the page's successFunc / failureFunc.
 * A business status failure goes to successFunc as {STATUS, MSG}.
 */
public abstract class AppJSResponseHandler extends AppGatewayBaseResponseHandler {

    /**
     * Static, so one delegate set at startup serves every handler instance.
     */
    private static APPResponseDecryptDelegate decryptDelegate;

    /**
     * Names of the page functions to call back; the caller fills them in before the request is
     * sent.
     */
    public String successFunc = "";
    public String failureFunc = "";

    public static void setDecryptDelegate(APPResponseDecryptDelegate delegate) {
        AppJSResponseHandler.decryptDelegate = delegate;
    }

    @Override
    protected boolean parsingDataFailure(int code) {
        // The numeric code becomes the status string; for example 500 is sent as status "500" with
        // its custom message.
        onSuccess(buildStatusJson(code + "", APPResponseError.getCustomErrorMsg(code)), this.successFunc);
        return true;
    }

    @Override
    protected boolean onStatusFailure(String status, String message) {
        onSuccess(buildStatusJson(status, message), this.successFunc);
        return true;
    }

    @Override
    public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
        Logs.i("APPRestIpv6Client", String.format("[响应结果](%s) 服务错误：%s", getRequestURI().toString(), throwable.getMessage()));
        // A non-2xx response takes its real HTTP status. A TLS peer check failure becomes -901,
        // and no status at all (0, for example a connection error) becomes -900.
        if (throwable instanceof HttpResponseException) {
            statusCode = ((HttpResponseException) throwable).getStatusCode();
        } else if (throwable instanceof SSLPeerUnverifiedException) {
            onFailure(-901, this.failureFunc);
            return;
        } else if (statusCode == 0) {
            onFailure(-900, this.failureFunc);
            return;
        }
        onFailure(statusCode, this.failureFunc);
    }

    @Override
    public void onSuccess(int statusCode, Headers headers, String responseString) {
        // A null or whitespace-only body is reported to analytics and to the page as -806.
        if (StringUtil.isBlank(responseString)) {
            analyticsPost("-806");
            onFailure(-806, this.failureFunc);
            return;
        }
        // The business status is posted to analytics before the failed check, so failures are
        // counted too.
        ParsingData pd = parsingGatewayData(responseString);
        String body = pd.content;
        analyticsPost(pd.status);
        if (pd.failed) {
            return;
        }
        // 加密报文（既不以{也不以(开头）：SM_V1、SM_V2用请求的key解密，其余交给解密委托
        if (randomKey != null && !body.startsWith("{") && !body.startsWith("(")) {
            // If neither branch applies because no delegate is set, the body passes on unchanged.
            if (APPRestIpv6Client.ENCRYPTION_ALGORITHM_V1.equals(APPRestIpv6Client.getEncryptionAlgorithm())
                    || APPRestIpv6Client.ENCRYPTION_ALGORITHM_V2.equals(APPRestIpv6Client.getEncryptionAlgorithm())) {
                body = new V1DataProcessor(randomKey).decrypt(body);
            } else if (decryptDelegate != null) {
                body = decryptDelegate.getDecryptString(body, randomKey);
            }
        }
        // An empty result at this point means decryption gave nothing, which is reported as -805.
        if (!StringUtil.isEmpty(body)) {
            Logs.i("APPRestIpv6Client", String.format("[响应结果](%s) %n报文：%s", getRequestURI().toString(), body));
            onSuccess(body, this.successFunc);
        } else {
            Logs.i("APPRestIpv6Client", String.format("[响应结果](%s) %n报文解密失败", getRequestURI().toString()));
            onFailure(-805, this.failureFunc);
        }
    }

    /**
     * The key names come from serviceResultManager. If a put throws, the error is logged and
     * whatever was filled in is still returned.
     */
    private String buildStatusJson(String status, String message) {
        JSONObject entity = new JSONObject();
        try {
            entity.put(serviceResultManager.getStatusKey(), status);
            entity.put(serviceResultManager.getMessgaeKey(), message);
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
        return entity.toString();
    }

    /**
     * The result, or {STATUS, MSG} for a business or parse failure.
     */
    public abstract void onSuccess(String content, String successFunc);

    /**
     * An HTTP status or a custom error code (-805, -806, -900, -901).
     */
    public abstract void onFailure(int errCode, String failureFunc);
}
