/*
 * Turns gateway HTTP results into calls of two abstract callbacks that carry the JS function names
 * held in successFunc and failureFunc. Transport problems become negative codes through
 * onFailure(int, String): -901 for an unverified SSL peer, -900 for status 0, -806 for a blank
 * body and -805 when decryption yields nothing. Parse failures and gateway status failures go
 * through onSuccess as a JSON object with status and message keys. A good body is split by
 * parsingGatewayData, its head kept, decrypted if it looks encrypted, then handed to onSuccess.
 */
package com.brinevik.mobile.network.http;

import com.brinevik.http.HttpResponseException;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Headers;

import org.json.JSONObject;

/**
 * JS调用的结果处理类
 * 结果通过 successFunc、failureFunc 指定的回调函数返回
 */
public abstract class AppJSResponseHandler extends AppGatewayBaseResponseHandler {
    /**
     * Head part of the last body that parsingGatewayData split; stays null until a non-blank
     * response arrives.
     */
    private String responseHead;

    /**
     * Set by the caller before the request is sent; every path in this class passes one of these
     * two names on, and both start empty.
     */
    public String successFunc = "";
    public String failureFunc = "";

    public AppJSResponseHandler() {
        this(null);
    }

    public AppJSResponseHandler(String charsetU) {
        this("UTF-8", charsetU);
    }

    public AppJSResponseHandler(String charsetS, String charsetU) {
        super(charsetS);
    }

    @Override
    protected boolean parsingDataFailure(int statusCode) {
        // The numeric code becomes the status string, so JS sees it on its success callback, not
        // the failure one.
        sendErrorCodeResult(statusCode);
        return true;
    }

    @Override
    protected boolean onStatusFailure(String status, String message) {
        // A business status failure is also delivered to successFunc; with
        // DefaultServiceResultManager the JS gets an object keyed STATUS and MSG.
        onSuccess(buildStatusJson(status, message), successFunc);
        return true;
    }

    @Override
    public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
        Logs.i("APPRestClient", String.format("[响应结果](%s) 服务错误：%s", getRequestURI().toString(), throwable.getMessage()));
        // The exception's own status code replaces the passed one, so an HttpResponseException
        // carrying 0 is reported as 0, not -900.
        if (throwable instanceof HttpResponseException) {
            // http请求返回码或者格式异常
            statusCode = ((HttpResponseException) throwable).getStatusCode();
        } else if (throwable instanceof SSLPeerUnverifiedException) {
            onFailure(-901, this.failureFunc);
            return;
        } else if (statusCode == 0) {
            // 状态码为0，视为网络未连接
            onFailure(-900, this.failureFunc);
            return;
        }
        // 服务器错误
        onFailure(statusCode, this.failureFunc);
    }

    @Override
    public void onSuccess(int statusCode, Headers headers, String responseString) {
        // 返回报文为空时按错误处理
        if (StringUtil.isBlank(responseString)) {
            Logs.i("APPRestClient", String.format("[响应结果](%s) 数据内容空", getRequestURI().toString()));
            onFailure(-806, this.failureFunc);
            return;
        }

        // When finished is set, the parser has already reported the outcome, so nothing more is
        // sent.
        ParsingData parsingData = parsingGatewayData(responseString);
        String status = parsingData.status;
        String message = parsingData.message;
        String bodyData = parsingData.bodyData;
        // Stored before the finished check, so the head is available even for responses ended
        // during parsing.
        responseHead = parsingData.headData;
        // 解析阶段已处理完毕，不再继续
        if (parsingData.finished) {
            return;
        }

        // 报文数据解密
        if (dataProcessor != null && !bodyData.startsWith("{") && !bodyData.startsWith("(")) { //是否加密
            bodyData = dataProcessor.decrypt(bodyData);
        }
        // 最终参与处理的有效数据
        if (!StringUtil.isEmpty(bodyData)) {    // 报文解密成功，调用onSuccess
            Logs.i("APPRestClient", String.format("[响应结果](%s) %n报文解密后原始报文：%s", getRequestURI().toString(), bodyData));
            onSuccess(bodyData, this.successFunc);
        } else {    // 密文解密失败
            Logs.i("APPRestClient", String.format("[响应结果](%s) %n报文解密失败", getRequestURI().toString()));
            onFailure(-805, this.failureFunc);
        }
    }

    /**
     * 发送错误码返回js
     *
     * @param code 错误码
     */
    private void sendErrorCodeResult(int code) {
        // For example, code 500 gives status "500" and the message that APPResponseError maps to
        // 500.
        onSuccess(buildStatusJson(code + "", APPResponseError.getCustomErrorMsg(code)), this.successFunc);
    }

    /**
     * 生成包含状态和信息的json字符串
     *
     * @param status
     * @param message
     * @return String
     */
    private String buildStatusJson(String status, String message) {
        JSONObject entity = new JSONObject();
        // A failed put is only logged, so the returned JSON can miss a key, but the method never
        // throws.
        try {
            entity.put(serviceResultManager.getStatusKey(), status);
            entity.put(serviceResultManager.getMessgaeKey(), message);
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
        return entity.toString();
    }

    /**
     * 获取报文头String
     * getResponseHeadString
     * @return String
     */
    public String getResponseHeadString() {
        return responseHead;
    }

    /**
     * 返回最终处理结果，出参中出现的错误码也将回调到该方法中来。
     * <p/>
     * onSuccess
     *
     * @param content      String
     * @param successFuc
     */
    public abstract void onSuccess(String content, String successFuc);

    /**
     * 服务器返回错误码(HTTP状态码或自定义的错误码)回调到该方法中来
     * onFailure
     *
     * @param errCode
     * @param failureFuc
     */
    public abstract void onFailure(int errCode, String failureFuc);

}
