/*
 * Maps a decoded text response onto the two abstract callbacks onSuccess(String) and
 * onFailure(int, String). On failure it picks the code from an HttpResponseException, uses -901
 * for SSLPeerUnverifiedException, and uses -900 when the status is 0. Otherwise it keeps the
 * status it was given. On success, a blank body fails with -806. Bodies that start with neither
 * "{" nor "(" are decrypted through the static delegate when this handler has a key, and an empty
 * result fails with -805.
 */
package com.brinevik.mobile.component.analytics.http;

import com.brinevik.http.HttpResponseException;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.http.APPResponseDecryptDelegate;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Headers;

/**
 * 解析接口返回报文的基类
 */

public abstract class AppAnalyticsResponseHandler extends AppAnalyticsTextHttpResponseHandler {

    private static final String TAG = AppAnalyticsResponseHandler.class.getSimpleName();
    /**
     * Static, so setting it affects every handler, including ones already created.
     */
    private static APPResponseDecryptDelegate decryptDelegate;
    /**
     * Null disables decryption for this handler even when a delegate is set.
     */
    private String decryptKey = null;

    /**
     * 初始化必要参数
     * @param decryptKey 对返回的结果做解析
     */
    public AppAnalyticsResponseHandler(String decryptKey) {
        this("UTF-8", decryptKey);
    }

    /**
     * 初始化必要参数
     */
    public AppAnalyticsResponseHandler() {
        this(null);
    }

    public AppAnalyticsResponseHandler(String encoding, String decryptKey) {
        super(encoding);
        this.decryptKey = decryptKey;

    }

    /**
     * 设置解码委托
     */
    public static void setDecryptDelegate(APPResponseDecryptDelegate delegate) {
        decryptDelegate = delegate;
    }

    /**
     * 接口返回其他信息
     */
    public abstract void onFailure(int errorCode, String responseBody);

    /**
     * 接口未能成功返回
     */
    @Override
    public void onFailure(int statusCode, Headers headers, String responseBody, Throwable throwable) {
        Logs.e("Exception", throwable.getMessage(), throwable);
        // The exception's status wins over the argument; for example an HttpResponseException
        // carrying 404 yields 404 even if statusCode was 0.
        if (throwable instanceof HttpResponseException) {
            statusCode = ((HttpResponseException) throwable).getStatusCode();
        }else if(throwable instanceof SSLPeerUnverifiedException){
            statusCode = -901;
        }else if (statusCode == 0) {
            statusCode = -900;
        }
        onFailure(statusCode, responseBody);
    }

    /**
     * 接口请求成功
     *
     * @param statusCode   状态码
     * @param responseBody 解释后
     */
    @Override
    public void onSuccess(int statusCode, Headers headers, String responseBody) {
        Logs.d(TAG, "接口返回:" + responseBody);
        // Checked before decryption, so whitespace-only bodies never reach the delegate.
        if (StringUtil.isBlank(responseBody)) {
            onFailure(-806, responseBody);
        } else {
            // 如果有解密方式，而且返回内容既不以{开头也不以(开头（认为是加密内容）
            if (decryptKey != null && decryptDelegate != null && (!responseBody.startsWith("{")) && (!responseBody.startsWith("("))) {
                responseBody = decryptDelegate.getDecryptString(responseBody, decryptKey);
            }

            // An empty string returned by the delegate becomes failure -805.
            if (!StringUtil.isEmpty(responseBody)) {

                Logs.d(TAG, "接口解密返回" + responseBody);
                onSuccess(responseBody);
            } else {
                Logs.e(TAG, "接口解密返回数据失败");
                onFailure(-805, responseBody);
            }
        }
    }

    /**
     * 接口成功返回且可以解析时调用
     */
    public abstract void onSuccess(String response);

}
