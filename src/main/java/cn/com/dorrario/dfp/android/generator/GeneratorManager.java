/*
 * Entry point of the fingerprint SDK: one shared instance hands callers a token or DFP, either
 * from what DfpStore cached or from a new asynchronous request. generateToken checks the cached
 * token id and otherwise sends collected device JSON to TokenClient. requestToken checks the
 * cached fingerprint and otherwise sorts collected features into a query string, packs them
 * through ResultBundle and hands them to a DfpWebView, which answers through the DFPCallback.
 * RequestState.idle limits requestToken to one WebView request at a time. The setters only write
 * static DfpConfig fields.
 */
package cn.com.dorrario.dfp.android.generator;

import android.content.Context;

import cn.com.dorrario.dfp.android.collect.DeviceInfoCollector;
import cn.com.dorrario.dfp.android.identity.DfpStore;
import cn.com.dorrario.dfp.android.obj.ResultBundle;
import cn.com.dorrario.dfp.android.obj.customer.DFPCallback;
import cn.com.dorrario.dfp.android.obj.customer.TokenCallback;
import cn.com.dorrario.dfp.android.request.TokenClient;
import cn.com.dorrario.dfp.android.utilities.BSLog;
import cn.com.dorrario.dfp.android.utilities.DfpConfig;
import cn.com.dorrario.dfp.android.webview.DfpWebView;
import cn.com.dorrario.dfp.android.webview.RequestState;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class GeneratorManager {
    //singleton
    public static GeneratorManager getInstance()
    {
        // The JVM initializes the holder class once, on first access, so the instance is created
        // only when first requested.
        return SingletonHolder.instance;
    }
    private static class SingletonHolder{
        public static final GeneratorManager instance=new GeneratorManager();
    }


    /**
     * Wraps the features in a ResultBundle whose code is DfpConfig.algorithm and whose query
     * string comes from buildQueryString; requestToken then turns it into JSON through
     * ResultBundle.parseParams.
     */
    private ResultBundle createRequest(Map<String, String> features) {
        BSLog.d("customerGetDFP-----","packageMessage-----"," ");
        ResultBundle resultBundle = new ResultBundle();
        //内嵌序列加密方式
        resultBundle.setCode(DfpConfig.algorithm);
        resultBundle.setQueryString(buildQueryString(features));
        return resultBundle;
    }

    private String buildQueryString(Map<String, String> features) {
        BSLog.d("customerGetDFP-----","internalStr-----"," ");
        // Copying into a TreeMap orders the pairs by key, so the same features give the same
        // string whatever the order of the input map.
        TreeMap<String, String> treeMap = new TreeMap<String, String>(features);
        Iterator<Map.Entry<String, String>> iterator = treeMap.entrySet().iterator();
        StringBuilder queryString = new StringBuilder();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();

            // Null and empty values are dropped entirely, and spaces are stripped from values but
            // not from keys. Example: {b="x y", a="1", c=""} gives "a=1&b=xy&" before the final
            // trim.
            if((entry.getValue()!=null) && !entry.getValue().equals("")) {
                queryString.append(entry.getKey() + "="
                        + entry.getValue().replace(" ", "") + "&");
            }
        }
        // Removes the trailing '&' left by the last appended pair, so the example above ends as
        // "a=1&b=xy".
        return queryString.toString().substring(0, queryString.length() - 1);
    }

    /**
     * Collects device info as JSON, wraps it in a ResultBundle with a null first argument and
     * returns whatever getResponseJsonValue yields; generateToken and getTokenOrFetch send this to
     * TokenClient.
     */
    private JSONObject buildRequestJson(Context context) {
        BSLog.d("customerGetDFP-----","packageMessage-----"," ");
        DeviceInfoCollector infoCollector = new DeviceInfoCollector(context);

        JSONObject requestJson = infoCollector.collectJsonInfo();
        ResultBundle resultBundle = new ResultBundle(null, requestJson);
        requestJson = resultBundle.getResponseJsonValue();

        return requestJson;
    }

    /**
     * Feature map for requestToken; a new DeviceInfoCollector is built on each call.
     */
    private Map<String, String> collectFeatures(Context context) {
        BSLog.d("customerGetDFP-----","collectFeature-----"," ");
        DeviceInfoCollector infoCollector = new DeviceInfoCollector(context);
        return infoCollector.collectInfoMap();
    }
    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 用于检查缓存中的DFP是否可用。
     * @param context 当前应用的任何一个上下文。
     * @return String 如果缓存中的DFP可用，则返回DFP，如果缓存的DFP不可用，则返回null。
     */
    public String getCachedToken(Context context) {
        // The stored fingerprint has the form dfp#exp#udid#storedAt#version (DfpStore.storeResponse).
        // Any other field count is treated as no cache.
        BSLog.d("customerGetDFP-----", "getCache-----", "");
        String fingerprintResponse = DfpStore.getInstance().getFingerprint(context);
        if (fingerprintResponse != null && !fingerprintResponse.isEmpty()) {
            String[] split = fingerprintResponse.split("#");
            if (split.length == 5) { // dfp, exp, udid, storedAt, version
                String token = split[0];
                String timestamp = split[3];
                String version = split[4];
                // All three must hold: stored less than a day ago, a non-empty token, and a stored
                // version of exactly 4.3.3; otherwise the method falls through to null and the
                // caller requests a new one.
                if (Validator.isWithinOneDay(timestamp) && Validator.isLocalDfpValid(token) && Validator.isVersion433(version)) {
                    BSLog.d("customerGetDFP-----", "getCache-----", "get Cache Success");
                    return token;
                }
            }
        }
        return null;
    }

    /**
     * Reads the cached token id, stored as token#timestamp. Without a callback, a token under one
     * day old is returned, and an older one is still returned after a refresh through TokenClient
     * has been started with a null callback. With a callback, only a token under one day old is
     * returned, otherwise null, so the caller requests a new one. An empty value or any field
     * count other than two gives null.
     */
    public String getTokenOrFetch(Context context, TokenCallback callback) {
        String storedToken = DfpStore.getInstance().getTokenId(context);
        if (storedToken != null && !storedToken.isEmpty()) {
            String[] split = storedToken.split("#");
            if (split.length == 2) { // dfp, timestamp
                String token = split[0];
                String timestamp = split[1];
                if (callback == null) {
                    if (Validator.isWithinOneDay(timestamp)) {
                        BSLog.d("customerGetDFP-----", "getCache-----", "get Cache Success");
                        return token;
                    }
                    else {
                        JSONObject requestJson = buildRequestJson(context);
                        TokenClient.getInstance().setTokenCallback(callback);
                        TokenClient.getInstance().setContext(context);
                        TokenClient.getInstance().requestToken(requestJson);
                        return token;
                    }
                }
                else {
                    if (Validator.isWithinOneDay(timestamp)) {
                        BSLog.d("customerGetDFP-----", "getCache-----", "get Cache Success");
                        return token;
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 请求token，视 useCache 的取值先检查本地缓存。
     * @param context customer's current context.
     * @param useCache Whether the local cache is skipped.
     *                 false - A valid cached token is returned first; a new token is requested when it is invalid.
     *                 true - The cache is not used, the fingerprint is collected directly to obtain the new token.
     * @param callback The callback function that the client starts after the call is complete,
     *                 which is used by the client to receive the return value of the function.
     *                 Note that you must rewrite onTokenSuccess and onTokenFailed.
     * @param timeout  request timeout.
     * @return the cached token if it is valid and no callback is given. Return "" otherwise.
     */
    public synchronized String generateToken(Context context, boolean useCache, TokenCallback callback, long timeout) {
        // The timeout is written to the shared DfpConfig before any check, so it is set even when
        // the cache answers.
        DfpConfig.timeoutMs = timeout;
        try {
            if (context == null) {
                BSLog.e("customerGetDFP-----", "GeneratorManager-----", "mContext is null");
                if (callback != null) {
                    callback.onTokenFailed("mContext is null");
                }
                return "";
            }
            if (!useCache) {
                String cachedToken = getTokenOrFetch(context, callback);
                // With a callback, a cached hit goes to onTokenSuccess and the method returns "";
                // without one, the token itself is returned. With no callback and an expired
                // token, getTokenOrFetch has already started a refresh, and the stale token is
                // returned here.
                if (cachedToken != null && !cachedToken.isEmpty()) {
                    if (callback != null)
                        callback.onTokenSuccess(cachedToken);
                    else
                        return cachedToken;
                    return "";
                }
            }

            // Cache skipped or missed: TokenClient receives the callback and runs the request, so
            // this method returns "" and the result arrives only through the callback.
            JSONObject requestJson = buildRequestJson(context);
            TokenClient.getInstance().setTokenCallback(callback);
            TokenClient.getInstance().setContext(context);
            TokenClient.getInstance().requestToken(requestJson);
        } catch (Throwable e) {
            if (e.getMessage() != null)
                BSLog.e("customerGetDFP-----", "GeneratorManager-----", "Exception-----" + e.getMessage());
            if (callback != null)
                callback.onTokenFailed("Request Exception");
        }
        return "";
    }
    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 获取DFP，返回DFP缓存或请求新的DFP，取决于此时 useCache flag 的选择。
     * @param timeout 客户自定义DFP请求超时时间，过了该时间段没有收到DFP就回传onFailed消息
     * @param context 当前应用的任何一个上下文。
     * @param useCache 是否跳过缓存，如
     *                 false - 先从缓存中检查是否有正确的DFP。
     *                 true - 直接采集设备指纹并获取新的DFP。
     * @param callback 请求完成后客户启动的回调函数，用于客户接收函数返回DFP的值。
     *                 注意必须重写onSuccess及onFailed方法。
     */
    public synchronized void requestToken(long timeout, Context context, boolean useCache, DFPCallback callback) {
        try {
            if (context == null) {
                BSLog.e("customerGetDFP-----", "GeneratorManager-----","mContext is null");
                callback.onFailed("mContext is null");
                return;
            }

            if (!useCache) {
                String cachedToken = getCachedToken(context);
                // A cache hit also sets RequestState.idle back to true, then reports and returns
                // without creating a WebView.
                if (cachedToken != null && !cachedToken.isEmpty()) {
                    RequestState.idle = true;
                    callback.onSuccess(cachedToken);
                    return;
                }
            }

            // Only one WebView request runs at a time. idle is cleared here and set back to true
            // by DfpWebView on a result, a timeout or a failed WebView setup, or by the catch
            // below. A second call made meanwhile fails at once with "Request on wait".
            if (RequestState.idle) {
                RequestState.idle = false;
                Map<String, String> features = collectFeatures(context);

                ResultBundle resultBundle = createRequest(features);
                JSONObject packedFeatures = new JSONObject(ResultBundle.parseParams(resultBundle));
                // synchronized only covers this setup. DfpWebView carries on from the main thread
                // after this method returns, so the idle flag, not the lock, keeps requests apart.
                DfpWebView dfpWebView = new DfpWebView(context);
                // Passed to the page as the second argument of its inputFields call.
                String fieldName = "AND";
                dfpWebView.loadFingerprint(packedFeatures, fieldName,callback, timeout);
            }
            else {
                callback.onFailed("Request on wait");
                BSLog.w("customerGetDFP-----","GeneratorManager-----", "Exception-----" + "Request on wait");
            }
        } catch (Throwable e) {
            if (e.getMessage() != null)
                BSLog.e("customerGetDFP-----", "GeneratorManager-----", "Exception-----" + e.getMessage());
            // Resets idle so that a failure during setup does not leave later calls stuck on
            // "Request on wait".
            RequestState.idle = true;
            callback.onFailed("Request Exception");
        }
    }

    //-------------------下面将用于外部环境的setter方法-----------------------//
    /**
     * Sets the server url.
     * @param url The domain name of the actual server.
     */
    public void setUrl(String url) {
        // An empty url is only logged and is still stored; a null url throws NullPointerException
        // from equals to the caller before anything is stored.
        if (url.equals("")) {
            BSLog.e("customerGetDFP-----","setURL-----","url is empty");
        }
        DfpConfig.serverUrl = url;
    }

    /**
     * 设置custid，在sdk初始化之前需要设置好。
     * @param custId 服务方提供的custid。
     */
    public void setCustId(String custId) {
        // Same pattern: an empty id is logged and still stored.
        if (custId.equals("")) {
            BSLog.e("customerGetDFP-----","setCustID-----","custid is empty");
        }
        DfpConfig.appId = custId;
    }
    /**
     * 由客户自行设置设备ID
     * @param customId 客户设置的ID
     */
    public void setCustomerId(String customId) {
        // Same pattern, writing DfpConfig.deviceId.
        if (customId.equals("")) {
            BSLog.e("customerGetDFP-----","setCustID-----","custid is empty");
        }
        DfpConfig.deviceId = customId;
    }
}
