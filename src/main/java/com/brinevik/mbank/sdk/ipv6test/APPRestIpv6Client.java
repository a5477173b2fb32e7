/*
 * Static client that sends HTTP GET and POST requests through one shared AsyncHttpClient, wrapping
 * POST bodies for a gateway and encrypting them by a process-wide algorithm setting. A POST goes
 * from post into sendEncrypted, which picks the channel and key and may first run a handshake. It
 * then calls buildRequestBody and encryptBody, and finally a listener that applies the TLS
 * settings and sends. Session ids are kept in three tiers (gateway, session, login), each with a
 * default value for the app channel and a per-channel map; buildRequestBody reads them back
 * through getGatewaySid to fill the head. TLS objects, the head listener and the encrypt delegate
 * are static state that setters must fill before the requests that need them.
 */
package com.brinevik.mbank.sdk.ipv6test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinevik.http.AsyncHttpClient;
import com.brinevik.http.AsyncHttpResponseHandler;
import com.brinevik.http.ResponseHandlerInterface;
import com.brinevik.http.cookie.YTCookieStore;
import com.brinevik.mbank.sdk.ZjnxApp;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.app.application.YTBaseApplication;
import com.brinevik.mobile.framework.entity.YTBaseVo;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.param.YTBaseRequestParams;
import com.brinevik.mobile.network.param.YTRequestParams;
import com.brinevik.mobile.network.process.V1DataProcessor;
import com.brinevik.mobile.network.process.V2DataProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPRestIpv6Client {
    public static final String ENCRYPTION_ALGORITHM_NULL = "NULL";// 不加密
    public static final String ENCRYPTION_ALGORITHM_V1 = "SM_V1";// SM加密
    public static final String ENCRYPTION_ALGORITHM_V2 = "SM_V2";// SM加密和握手协议
    /**
     * Any value other than SM_V1 or SM_V2, this one included, makes encryptBody pass the body to
     * encryptDelegate when both a key and a delegate are present; otherwise the body is sent
     * unchanged.
     */
    public static final String ENCRYPTION_ALGORITHM_OTHER = "OTHER";// 其他加解密算法,需设置EncryptDelegate

    /**
     * 提交给网关的信息的两大属性
     */
    static String headKey = "head";
    static String bodyKey = "body";
    /**
     * get and post use sslFactory and ttManager only when both are non-null; if either is null
     * they fall back to the DefaultSSLFactory pair.
     */
    static SSLSocketFactory sslFactory;
    /**
     * Applied by get, post and appUpdate only when non-null, so a verifier set earlier stays on
     * the shared client after this field is reset to null.
     */
    static HostnameVerifier hostnameVerifier;
    static X509TrustManager ttManager;
    //报文的加密方式，默认为SM_V1加密
    private static String encryptionAlgorithm = ENCRYPTION_ALGORITHM_V1;
    private static EncryptDelegate encryptDelegate;

    // 网关相关，start
    // 创建会话URL
    private static String[] crateSessionUrls = {
            "common/connect.do"
    };
    // 登录URL，userLogin.do是指登录的URL
    private static String[] loginUrls = {
            "login/userLogin.do"
    };
    /**
     * When true, sids come from the tiers below and bodies get the head/body wrapper; when false,
     * getGatewaySid reads cookies instead and bodies are only passed to encryptBody.
     */
    private static boolean gatewayEnabled = true; //设置网关开关默认为开
    /**
     * Default sids used for a blank channel or one equal to appChannel.
     */
    private static String gatewaySid = null;
    private static String sessionSid = null;
    private static String loginSid = null;
    /**
     * Channel treated as the default one; it stays null until setGatewayInfo runs, and
     * sendEncrypted falls back to it when the handler gives no channel.
     */
    private static String appChannel = null;
    /**
     * Per-channel sids for channels other than appChannel, keyed by channel id.
     */
    private static HashMap<String, String> gatewaySidMap = new HashMap();
    private static HashMap<String, String> sessionSidMap = new HashMap();
    private static HashMap<String, String> loginSidMap = new HashMap();


    /**
     * 按渠道取回sid，渠道未命中时使用默认的sid（登录、创建会话、网关依次取）
     *
     * @param channel 渠道
     * @return sid，取不到时为空串
     */
    public static synchronized String getGatewaySid(String channel) {
        String sid = "";
        boolean isDefault = false;
        if (getGatewayStatus()) {
            // A blank channel, or one equal to appChannel, skips the maps and goes straight to the
            // default tier below.
            if (!StringUtil.isBlank(channel) && !channel.equals(appChannel)) {
                if (null != loginSidMap && !StringUtil.isBlank(loginSidMap.get(channel))) {
                    sid = loginSidMap.get(channel);
                    Logs.i("APPRestIpv6Client", String.format("渠道[%s]:使用登录的sid", channel));
                    isDefault = true;
                } else if (null != sessionSidMap && !StringUtil.isBlank(sessionSidMap.get(channel))) {
                    sid = sessionSidMap.get(channel);
                    Logs.i("APPRestIpv6Client", String.format("渠道[%s]:使用创建会话后的sid", channel));
                    isDefault = true;
                }
                // Not part of the else chain above, so a gateway-map entry overrides a login or
                // session entry: with loginSidMap B=L1 and gatewaySidMap B=G1, channel B gets G1.
                if (null != gatewaySidMap && !StringUtil.isBlank(gatewaySidMap.get(channel))) {
                    sid = gatewaySidMap.get(channel);
                    Logs.i("APPRestIpv6Client", String.format("渠道[%s]:网关的sid", channel));
                    isDefault = true;
                }
            }
            // Default order is login, then session, then gateway; gatewaySid may still be null
            // here.
            if (!isDefault) {
                if (!StringUtil.isBlank(loginSid)) {
                    sid = loginSid;
                    Logs.i("APPRestIpv6Client", String.format("渠道[%s]-默认-:使用登录的sid", channel));
                } else if (!StringUtil.isBlank(sessionSid)) {
                    sid = sessionSid;
                    Logs.i("APPRestIpv6Client", String.format("渠道[%s]-默认-:使用创建会话后的sid", channel));
                } else {
                    sid = gatewaySid;
                    Logs.i("APPRestIpv6Client", String.format("渠道[%s]-默认-:网关的sid", channel));
                }
            }
        } else {
            // With the gateway off, the sid is the value of the last cookie in the store that has
            // a non-null value.
            List<Cookie> cookies = getCookies();
            for (Cookie cookie : cookies) {
                if (null != cookie.value()) {
                    sid = cookie.value();
                }
            }
        }
        // Callers get an empty string, never null, when no sid is found.
        if (sid == null) {
            sid = "";
        }
        return sid;
    }

    /**
     * 获取默认渠道的sid
     */
    public static synchronized String getGatewaySid() {
        return getGatewaySid(null);
    }

    /**
     * Reads only the login tier, per channel first and then the default; the result is an empty
     * string when the gateway is off or nobody is logged in.
     */
    static synchronized String getLoginSid(String channel) {
        String sid = "";
        if (getGatewayStatus()) {
            boolean isDefault = false;
            if (!StringUtil.isBlank(channel) && !channel.equals(appChannel)) {
                if (null != loginSidMap && !StringUtil.isBlank(loginSidMap.get(channel))) {
                    sid = loginSidMap.get(channel);
                    Logs.i("APPRestIpv6Client", String.format("渠道[%s]:获取登录的sid", channel));
                    isDefault = true;
                }
            }
            if (!isDefault) {
                if (!StringUtil.isBlank(loginSid)) {
                    sid = loginSid;
                    Logs.i("APPRestIpv6Client", String.format("渠道[%s]-默认-:获取登录的sid", channel));
                }
            }
        }
        if (sid == null) {
            sid = "";
        }
        return sid;
    }

    /**
     * 设置网关的sid
     *
     * @param newSid  新的sid
     * @param channel 渠道号
     */
    static synchronized void setGatewaySid(String newSid, String channel) {
        // Same routing rule as the getters: a non-blank channel that differs from appChannel goes
        // into the map, and everything else replaces the default field.
        if (!StringUtil.isBlank(channel) && !channel.equals(appChannel)) {
            if (gatewaySidMap == null) {
                gatewaySidMap = new HashMap<String, String>();
            }
            gatewaySidMap.put(channel, newSid);
        } else {
            gatewaySid = newSid;
        }
    }

    /**
     * Writes the session tier and then the gateway tier with the same value, so getGatewaySid
     * returns it even when no login sid exists.
     */
    static synchronized void setSessionSid(String newSid, String channel) {
        if (!StringUtil.isBlank(channel) && !channel.equals(appChannel)) {
            if (sessionSidMap == null) {
                sessionSidMap = new HashMap<String, String>();
            }
            sessionSidMap.put(channel, newSid);
        } else {
            sessionSid = newSid;
        }
        setGatewaySid(newSid, channel);
    }


    /**
     * Cascades into all three tiers: setLoginSid("S", "B") puts S under B in loginSidMap,
     * sessionSidMap and gatewaySidMap.
     */
    static synchronized void setLoginSid(String newSid, String channel) {
        if (!StringUtil.isBlank(channel) && !channel.equals(appChannel)) {
            if (loginSidMap == null) {
                loginSidMap = new HashMap<String, String>();
            }
            loginSidMap.put(channel, newSid);
        } else {
            loginSid = newSid;
        }
        setSessionSid(newSid, channel);
    }

    /**
     * Clears the default and per-channel login and session sids plus all cookies; gatewaySid and
     * gatewaySidMap are kept, so getGatewaySid then returns those values.
     */
    public static synchronized void cleanGatewayLoginSid() {
        loginSid = null;
        sessionSid = null;
        if (null != loginSidMap) {
            loginSidMap.clear();
        }
        if (null != sessionSidMap) {
            sessionSidMap.clear();
        }
        clearCookies();
    }

    /**
     * For another channel, removes only that channel's login and session entries; for the default
     * channel, clears loginSid and sessionSid. Cookies and the gateway tier are left alone, and
     * any exception is only logged.
     */
    static synchronized void clearSid(String channel) {
        try {
            if (!StringUtil.isBlank(channel) && !channel.equals(appChannel)) {
                if (null != loginSidMap && loginSidMap.containsKey(channel)) {
                    loginSidMap.remove(channel);
                }
                if (null != sessionSidMap && sessionSidMap.containsKey(channel)) {
                    sessionSidMap.remove(channel);
                }
            } else {
                //清除session和登录sid，其他会话接着走
                loginSid = null;
                sessionSid = null;
            }
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * 网关相关配置设置，渠道号取应用配置中的渠道号
     *
     * @param loginUrl        登录网关Url
     * @param crateSessionURL 创建会话Url
     * @param gatewayEnabled  开启开关
     */
    public static synchronized void setGatewayInfo(String[] loginUrl, String[] crateSessionURL,
                                                   boolean gatewayEnabled) {
        // Needs YTBaseApplication initialised with a config, since the channel is read from it.
        setGatewayInfo(YTBaseApplication.getInstance().getConfig().getAppChannel(), loginUrl, crateSessionURL, gatewayEnabled);
    }

    /**
     * @param channel         渠道号
     * @param loginUrl        登录网关Url
     * @param crateSessionURL 创建会话Url
     * @param gatewayEnabled  开启开关
     */
    public static synchronized void setGatewayInfo(String channel, String[] loginUrl, String[] crateSessionURL,
                                                   boolean gatewayEnabled) {
        // Changing appChannel changes which channels count as default in every sid method, and map
        // entries stored under the new value are no longer read.
        appChannel = channel;
        APPRestIpv6Client.gatewayEnabled = gatewayEnabled;
        loginUrls = loginUrl;
        crateSessionUrls = crateSessionURL;
    }

    /**
     * 设置网关开关状态
     * true-开启，false-关闭
     *
     * @param status
     */
    public static synchronized void setGatewaySwitchStatus(boolean status) {
        gatewayEnabled = status;
    }

    /**
     * 获取网关开关状态
     * true-开启，false-关闭
     */
    public static synchronized boolean getGatewayStatus() {
        return gatewayEnabled;
    }

    // 网关相关，end

    /**
     * 设置加密算法
     *
     * @param encryptionAlgorithm 如APPRestIpv6Client.ENCRYPTION_ALGORITHM_V1
     */
    public static synchronized void setEncryptionAlgorithm(String encryptionAlgorithm) {
        APPRestIpv6Client.encryptionAlgorithm = encryptionAlgorithm;
    }

    /**
     * 也可以直接获取加密算法，判断加密算法
     */
    public static String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /**
     * Built at class initialisation with no cookie store; initDefaultClient replaces it.
     */
    private static AsyncHttpClient asyncHttpClient = createHttpClient(20000, 20000, 30000, (YTCookieStore) null);
    private static OnHeadParamsInitListener headParamsInitListener = null;

    /**
     * 重建默认的asyncHttpClient，已有的cookie保留
     *
     * @param connectTimeout
     * @param responseTimeout
     * @param socketTimeout
     */
    public static void initDefaultClient(int connectTimeout, int responseTimeout, int socketTimeout) {
        // Rebuilding passes on the old cookie store, so cookie-based sessions survive a timeout
        // change.
        if (asyncHttpClient == null) {
            asyncHttpClient = createHttpClient(connectTimeout, responseTimeout, socketTimeout, (YTCookieStore) null);
        } else {
            YTCookieStore oldCookieStore = asyncHttpClient.getCookieStore();
            asyncHttpClient = createHttpClient(connectTimeout, responseTimeout, socketTimeout, oldCookieStore);
        }
    }


    /**
     * Only sets the user-agent header, the charset and logging; TLS settings are applied per
     * request by get, post and appUpdate.
     */
    private static AsyncHttpClient createHttpClient(int connectTimeout, int responseTimeout, int socketTimeout, YTCookieStore oldCookieStore) {
        AsyncHttpClient client;
        if (oldCookieStore == null) {
            client = new AsyncHttpClient(connectTimeout, responseTimeout, socketTimeout);
        } else {
            client = new AsyncHttpClient(connectTimeout, responseTimeout, socketTimeout, oldCookieStore);
        }
        //设置user-agent,客户端传的值为android
        client.addHeader("user-agent", "android");
        client.setCharset("utf-8");
        client.setLoggingEnabled(false);
        return client;
    }

    public static AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    /**
     * 获取cookies
     *
     * @return List<Cookie>
     */
    public static List<Cookie> getCookies() {
        // Returns null, not an empty list, when the client has no cookie store.
        YTCookieStore ytCookieStore = asyncHttpClient.getCookieStore();
        List<Cookie> cookies = null;
        if (ytCookieStore != null) {
            cookies = ytCookieStore.getCookies();
        }
        return cookies;
    }

    /**
     * 删除cookies
     */
    public static void clearCookies() {
        YTCookieStore ytCookieStore = asyncHttpClient.getCookieStore();
        if (ytCookieStore != null) {
            ytCookieStore.clear();
        }
    }

    public interface CheckCodeDownLoadCallback {
        void onFailure(String url, int code, String msg);

        void onSuccess(String url, Bitmap bitmap);
    }

    /**
     * 下载验证码工具
     */
    public static void downloadCheckCode(final String url, final CheckCodeDownLoadCallback callback) {
        // Posts an empty body through the normal post path with a null key, so under SM_V1 a
        // random key is generated for it. Bytes that do not decode to a bitmap count as failure,
        // and both failure paths report code -1 instead of the HTTP status.
        post(url, "", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, byte[] binaryData) {
                Bitmap vcPic = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                if (null != vcPic) {
                    callback.onSuccess(url, vcPic);
                } else {
                    callback.onFailure(url, -1, "验证码下载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, byte[] binaryData, Throwable error) {
                callback.onFailure(url, -1, "验证码下载失败");
            }
        }, null);

    }

    /**
     * GET bypasses sendEncrypted: no encryption, no head and no channel handling, only the query
     * string.
     */
    public static void get(String url, YTRequestParams params, ResponseHandlerInterface responseHandler) {
        javax.net.ssl.SSLSocketFactory sslSocketFactory = null;
        X509TrustManager trustManager = null;
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        if (params != null) {
            String paramStr = params.getParamsString();
            // The "?" is added only for a non-empty parameter string, so a null or empty one
            // leaves the URL as given.
            if (paramStr != null && !paramStr.equals("")) {
                sb.append("?");
                sb.append(paramStr);
            }
        }
        if (sslFactory != null && ttManager != null) {
            sslSocketFactory = sslFactory;
            trustManager = ttManager;
        } else {
            sslSocketFactory = DefaultSSLFactory.defaultSocketFactory();
            trustManager = DefaultSSLFactory.ttManager;
        }
        // Sets TLS on the shared client itself, so it stays in force for every later request until
        // changed.
        asyncHttpClient.setSSLSocketFactory(sslSocketFactory, trustManager);
        if (hostnameVerifier != null) {
            asyncHttpClient.setHostnameVerifier(hostnameVerifier);
        }
        Logs.i("APPRestIpv6Client", "请求地址：" + url);
        asyncHttpClient.get(sb.toString(), responseHandler);
    }

    public static void post(final String url, YTRequestParams params, ResponseHandlerInterface responseHandler,
                            final String key) {
        String postStr = "";
        String contentStr = "application/json";
        // Without params, the body is empty and the content type is application/json;
        // buildRequestBody then substitutes common params or "{}".
        if (params != null) {
            contentStr = params.getContentType();
            postStr = params.getParamsString();
        }
        post(url, postStr, contentStr, responseHandler, key);
    }

    public static void post(final String url, String postStr, ResponseHandlerInterface responseHandler, final String key) {
        post(url, postStr, "application/json", responseHandler, key);
    }

    public static void post(final String url, String postStr, String contentStr,
                            ResponseHandlerInterface responseHandler, final String key) {
        Logs.i("APPRestIpv6Client", "请求地址：" + url);
        // The listener sends the request after the body is built; under SM_V2 with a pending
        // handshake this happens later, inside the handshake callback.
        sendEncrypted(url, postStr, contentStr, responseHandler, key, new EncryptionAlgorithmActionListener() {
            @Override
            public void action(String encryptUrl, String encryptPostStr, String encryptContentType, ResponseHandlerInterface encryptResponseHandler) {
                //1.设置https证书，未设置时使用默认证书
                javax.net.ssl.SSLSocketFactory sslSocketFactory = null;
                X509TrustManager trustManager = null;
                if (sslFactory != null && ttManager != null) {
                    sslSocketFactory = sslFactory;
                    trustManager = ttManager;
                } else {
                    sslSocketFactory = DefaultSSLFactory.defaultSocketFactory();
                    trustManager = DefaultSSLFactory.ttManager;
                }
                asyncHttpClient.setSSLSocketFactory(sslSocketFactory, trustManager);
                if (hostnameVerifier != null) {
                    asyncHttpClient.setHostnameVerifier(hostnameVerifier);
                }
                //2.开始执行
                asyncHttpClient.post(encryptUrl, encryptPostStr, encryptContentType, encryptResponseHandler);
            }
        });
    }

    /**
     * 发送加密数据
     *
     * @param url             地址
     * @param bodyStr         请求的http body  JSON 字符串
     * @param contentStr      getContentType, post是application/json
     * @param responseHandler
     * @param key
     * @param listener        (encryptUrl, encryptPostStr, encryptContentType, responseHandler)
     */
    private static void sendEncrypted(final String url, String bodyStr, String contentStr,
                                      ResponseHandlerInterface responseHandler, final String key,
                                      EncryptionAlgorithmActionListener listener) {
        //1.0 是否 有 渠道id 准备
        String channel = null;
        // A handler that is an AppGatewayBaseResponseHandler can name its own channel; otherwise
        // the channel comes from appChannel below.
        if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
            channel = ((AppGatewayBaseResponseHandler) responseHandler).getChannel();
        }

        if (StringUtil.isBlank(channel) && null != appChannel) {
            channel = appChannel;
        }

        // 2.0 是否加密开始握手
        if (ENCRYPTION_ALGORITHM_V2.equals(encryptionAlgorithm)) {
            final String finalEncryptPostStr = bodyStr;
            final String finalEncryptContentType = contentStr;
            // Prefers the random key from the last handshake and falls back to the caller's key
            // when that is blank.
            String newKey = StringUtil.isBlank(HandshakeManager.getHandshakeRandomKey()) ? key : HandshakeManager.getHandshakeRandomKey();
            // 2.1 发起握手
            if (HandshakeManager.isShouldHandshake()) {
                // Equals channel unless channel is blank, in which case appChannel (possibly null)
                // is used for the handshake and the head.
                final String finalChannel = StringUtil.isBlank(channel) ? appChannel : channel;
                HandshakeManager.getInstance().handShake(ZjnxApp.getContext(), finalChannel, new HandshakeManager.IHandshakeListener() {
                    @Override
                    public void onFinish(boolean success, String errCode, String errMsg) {
                        // The key is read again after the handshake, which may have set a new one,
                        // and the handler gets it to read the answer. The request is sent whether
                        // or not success is true.
                        String newRandomKey = StringUtil.isBlank(HandshakeManager.getHandshakeRandomKey()) ? key : HandshakeManager.getHandshakeRandomKey();
                        if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
                            ((AppGatewayBaseResponseHandler) responseHandler).changeRandomKey(newRandomKey);
                        }
                        String bodyStr = buildRequestBody(finalEncryptPostStr, newRandomKey, finalChannel, responseHandler);
                        listener.action(url, bodyStr, finalEncryptContentType, responseHandler);
                    }
                });
            }
            //2.2 不需要发起握手
            else {
                // No handshake is needed, so the key picked above is used at once and handed to
                // the handler the same way.
                if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
                    ((AppGatewayBaseResponseHandler) responseHandler).changeRandomKey(newKey);
                }
                bodyStr = buildRequestBody(bodyStr, newKey, channel, responseHandler);
                listener.action(url, bodyStr, contentStr, responseHandler);
            }
        }
        // 2.0 非SM_V2，直接拼接报文
        else {
            // No handshake is made. SM_V1 without a key takes a random key per request, which the
            // handler also gets to read the answer; other algorithms use the caller's key as given.
            String newKey = key;
            if (ENCRYPTION_ALGORITHM_V1.equals(encryptionAlgorithm)) {
                newKey = StringUtil.isEmpty(key) ? CryptoUtil.genRandomKey() : key;
                if (responseHandler instanceof AppGatewayBaseResponseHandler) {
                    ((AppGatewayBaseResponseHandler) responseHandler).changeRandomKey(newKey);
                }
            }
            bodyStr = buildRequestBody(bodyStr, newKey, channel, responseHandler);
            listener.action(url, bodyStr, contentStr, responseHandler);
        }
    }

    /**
     * 拼接最终提交给网关的json
     */
    private static String buildRequestBody(String bodyStr, String key, String channel, ResponseHandlerInterface responseHandler) {
        // A blank body is replaced by the common params as JSON; when there is no listener, no
        // params or conversion fails, "{}" is returned at once without the head wrapper or
        // encryption.
        String resultStr = bodyStr;
        if (StringUtil.isBlank(bodyStr)) {
            YTBaseRequestParams.OnParamsInitListener paramsInitListener = YTBaseRequestParams.getParamsInitListener();
            if (null == paramsInitListener) {
                return "{}";
            }
            Map<String, Object> commonParams = paramsInitListener.onAddCommonParams();
            if (null == commonParams || commonParams.size() <= 0) {
                return "{}";
            } else {
                try {
                    resultStr = new JSONObject(commonParams).toString();
                } catch (Exception e) {
                    Logs.e("Exception", e.getMessage(), e);
                    resultStr = null;
                }
                if (StringUtil.isBlank(resultStr)) {
                    return "{}";
                }
            }
        }
        // Wrapping needs both the gateway switch on and a head listener that returns a non-null
        // map; in every other case the body is only encrypted.
        if (gatewayEnabled) {
            Map<String, Object> headObj = null;
            if(null != headParamsInitListener){
                headObj = headParamsInitListener.onAddHeadParams();
            }
            if (null != headObj) {
                //1.0 设置head参数
                if (!StringUtil.isBlank(channel)) {
                    // Writes into the listener's own map: H_CHNL_ID only for a non-blank channel,
                    // while H_UPS_SID is always set, possibly to an empty string.
                    headObj.put("H_CHNL_ID", channel);
                }
                String sid = getGatewaySid(channel);
                headObj.put("H_UPS_SID",sid);
                //更新 responseHandler 的sessionId
                if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
                    ((AppGatewayBaseResponseHandler) responseHandler).setLastSessionId(sid);
                }
                //2.0 拼接head和body，head写入失败时不再拼接body
                JSONObject requestObj = new JSONObject();
                try {
                    try {
                        // If the head map cannot become JSON, the head is sent as the string "{}".
                        requestObj.put(headKey, new JSONObject(headObj));
                    } catch (JSONException e) {
                        Logs.e("JSONException", e.getMessage(), e);
                        requestObj.put(headKey, "{}");
                    }
                    String encryptBodyStr = encryptBody(resultStr, key);
                    // Encrypted output goes in as a string, while unencrypted JSON is nested as a
                    // real object or array: {"a":1} left as is yields body {"a":1}, but ciphertext
                    // yields body "…" quoted. A blank result becomes the string "{}".
                    if (StringUtil.isBlank(encryptBodyStr)) {
                        requestObj.put(bodyKey, "{}");
                    } else if (!encryptBodyStr.equals(resultStr)) {
                        requestObj.put(bodyKey, encryptBodyStr);
                    } else {
                        if (resultStr.startsWith("[")) {
                            requestObj.put(bodyKey, new JSONArray(resultStr));
                        } else if (resultStr.startsWith("{")) {
                            requestObj.put(bodyKey, new JSONObject(resultStr));
                        } else {
                            requestObj.put(bodyKey, resultStr);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure in the body branch leaves requestObj with the head only, and
                    // that is what gets sent.
                    Logs.e("JSONException", e.getMessage(), e);
                }
                resultStr = requestObj.toString();
            } else {
                resultStr = encryptBody(resultStr, key);
            }
        } else {
            resultStr = encryptBody(resultStr, key);
        }
        Logs.i("APPRestIpv6Client", "接口上送报文已生成");
        return resultStr;
    }

    /**
     * 加密接口数据，SM_V1、SM_V2且有key时用国密加密，其余情况有key时交给encryptDelegate加密
     */
    private static String encryptBody(String body, String key) {
        // An empty body gives "". SM_V1 or SM_V2 with a key use the matching data processor, and
        // SM_V2 also uses the handshake token. Other algorithms with a key and a delegate go to
        // encryptDelegate; anything else returns the body unchanged.
        String encyptString = body;
        if (StringUtil.isEmpty(body)) {
            encyptString = "";
        } else if (ENCRYPTION_ALGORITHM_V1.equals(encryptionAlgorithm) && !StringUtil.isEmpty(key)) {
            encyptString = new V1DataProcessor(key).encrypt(body);
        } else if (ENCRYPTION_ALGORITHM_V2.equals(encryptionAlgorithm) && !StringUtil.isEmpty(key)) {
            encyptString = new V2DataProcessor(key, HandshakeManager.getmToken()).encrypt(body);
        } else if ((!ENCRYPTION_ALGORITHM_V1.equals(encryptionAlgorithm) || StringUtil.isEmpty(key))
                && (!ENCRYPTION_ALGORITHM_V2.equals(encryptionAlgorithm) || StringUtil.isEmpty(key))
                && null != encryptDelegate && !StringUtil.isEmpty(key)) {
            encyptString = encryptDelegate.getEncryptString(body, key);
        }
        return encyptString;
    }

    /**
     * 添加头位置的参数
     *
     * @param headParamsInitListener
     */
    public static void setHeadParamsInitListener(OnHeadParamsInitListener headParamsInitListener) {
        // Without this listener buildRequestBody never adds a head, even with the gateway on.
        APPRestIpv6Client.headParamsInitListener = headParamsInitListener;
    }

    /**
     * 升级接口的post请求，使用单独创建的客户端
     */
    public static void appUpdate(String url, YTRequestParams params, ResponseHandlerInterface responseHandler,
                                 String key) {
        // Same params handling as post, but sent through a separate client.
        String postStr = "";
        String contentStr = "application/json";
        if (params != null) {
            contentStr = params.getContentType();
            postStr = params.getParamsString();
        }
        appUpdate(url, postStr, contentStr, responseHandler, key);
    }

    public static void appUpdate(String url, String postStr, ResponseHandlerInterface responseHandler, String key) {
        appUpdate(url, postStr, "application/json", responseHandler, key);
    }

    public static void appUpdate(final String url, String postStr, String contentStr,
                                 ResponseHandlerInterface responseHandler, final String key) {
        Logs.i("APPRestIpv6Client", "请求地址：" + url);
        // Still goes through sendEncrypted, so the body is wrapped and encrypted exactly as for
        // post.
        sendEncrypted(url, postStr, contentStr, responseHandler, key, new EncryptionAlgorithmActionListener() {
            @Override
            public void action(String encryptUrl, String encryptPostStr, String encryptContentType, ResponseHandlerInterface encryptResponseHandler) {
                //1.使用默认证书
                AsyncHttpClient updateClient = createHttpClient(20000, 20000, 30000, (YTCookieStore) null);
                javax.net.ssl.SSLSocketFactory sslSocketFactory = null;
                X509TrustManager trustManager = null;
                sslSocketFactory = DefaultSSLFactory.defaultSocketFactory();
                trustManager = DefaultSSLFactory.ttManager;
                updateClient.setSSLSocketFactory(sslSocketFactory, trustManager);
                if (hostnameVerifier != null) {
                    updateClient.setHostnameVerifier(hostnameVerifier);
                }
                //2.开始执行
                updateClient.post(encryptUrl, encryptPostStr, encryptContentType, encryptResponseHandler);
            }
        });
    }

    /**
     * Cancels only on the shared client; clients created by appUpdate are not reached.
     */
    public static void cancelRequests(Context context) {
        asyncHttpClient.cancelRequests();
    }

    /**
     * 自定义加解密协议
     */
    public static void setEncryptDelegate(EncryptDelegate encryptDelegate) {
        APPRestIpv6Client.encryptDelegate = encryptDelegate;
    }

    /**
     * 添加https证书
     */
    public static void setSSLSocketFactory(javax.net.ssl.SSLSocketFactory sslFactory, X509TrustManager ttManager) {
        // Takes effect from the next get or post, since those apply the pair to the client before
        // each send.
        APPRestIpv6Client.sslFactory = sslFactory;
        APPRestIpv6Client.ttManager = ttManager;
    }


    /**
     * 添加域验证
     */
    public static void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        APPRestIpv6Client.hostnameVerifier = hostnameVerifier;
    }

    public static String[] getCrateSessionURL() {
        return crateSessionUrls;
    }

    public static String[] getLoginURL() {
        return loginUrls;
    }


    /**
     * Called once the body is final, with the URL, body, content type and handler that are to be
     * sent.
     */
    interface EncryptionAlgorithmActionListener {
        public void action(String newUrl, String newPostStr, String newContentStr,
                           ResponseHandlerInterface newHandlerInterface);
    }

    /**
     * 自定义加密协议的接口
     */
    public interface EncryptDelegate {
        /**
         * Used by encryptBody only for algorithms other than SM_V1 and SM_V2, and only when the
         * key is non-empty.
         */
        public String getEncryptString(String srcString, String key);
    }

    /**
     * 创建会话回调监听
     */
    public interface CeateSessionLinstener {
        /**
         * createSessionPost reports success with "1" and "success", and failure with the handler's
         * error code and message.
         */
        public void onFinish(boolean success, String errCode, String errMsg);
    }

    /**
     * 创建会话请求，请求地址为空时不发送
     */
    public static void createSessionPost(final String key, final String requestUrl, final CeateSessionLinstener listener) {
        // With an empty URL it returns without ever calling the listener.
        if (StringUtil.isEmpty(requestUrl)) {
            return;
        }
        // A null body makes buildRequestBody send the common params, or "{}", in its place.
        final String postData = null;
        APPIpv6ResponseHandler<YTBaseVo> handler = new APPIpv6ResponseHandler<YTBaseVo>(YTBaseVo.class, key) {

            @Override
            public void onSuccess(YTBaseVo entity) {
                listener.onFinish(true, "1", "success");
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                listener.onFinish(false, errCode, errMsg);
            }
        };
        // Goes through the normal post path, so the session request gets the same head, sid and
        // encryption as other requests.
        APPRestIpv6Client.post(requestUrl, postData, handler, key);
    }

    public interface OnHeadParamsInitListener {
        /**
         * The returned map is modified in place by buildRequestBody, which adds the channel and
         * sid to it.
         */
        Map<String, Object> onAddHeadParams();
    }
}
