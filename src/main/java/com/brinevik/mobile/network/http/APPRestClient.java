/*
 * Sends the app's HTTP GET and POST requests through one shared AsyncHttpClient, or through an
 * optional proxy that is handed that client, and wraps POST bodies in a gateway envelope encrypted
 * by an IDataProcessor. Every POST path goes through dispatchRequest. It picks the processor from
 * the static encryptionAlgorithm, gives it to the response handler, builds the body with
 * buildRequestBody, and then runs a per-call action that does the actual send. Under SM_V2, calls
 * wait in pendingCalls until a HandshakeManager handshake finishes, and then they are replayed.
 * Session ids are kept per channel in static fields and maps, and they are read back into the head
 * of each gateway request.
 */
package com.brinevik.mobile.network.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brinevik.http.AsyncHttpClient;
import com.brinevik.http.AsyncHttpResponseHandler;
import com.brinevik.http.ResponseHandlerInterface;
import com.brinevik.http.cookie.MemoryCookieStore;
import com.brinevik.http.cookie.YTCookieStore;
import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.app.application.YTBaseApplication;
import com.brinevik.mobile.framework.entity.YTBaseVo;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.network.entity.HttpCallVo;
import com.brinevik.mobile.network.interceptor.HttpLogInterceptor;
import com.brinevik.mobile.network.param.YTBaseRequestParams;
import com.brinevik.mobile.network.param.YTRequestParams;
import com.brinevik.mobile.network.process.IDataProcessor;
import com.brinevik.mobile.network.process.NoActionProcessor;
import com.brinevik.mobile.network.process.V1DataProcessor;
import com.brinevik.mobile.network.process.V2DataProcessor;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.Headers;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求处理
 */

public class APPRestClient {
    /**
     * dispatchRequest matches the four algorithm names with equals. A stored value other than
     * these sends nothing and never notifies the handler, because no branch matches it.
     */
    public static final String ENCRYPTION_ALGORITHM_V1 = "SM_V1";
    public static final String ENCRYPTION_ALGORITHM_V2 = "SM_V2";
    public static final String ENCRYPTION_ALGORITHM_NULL = "NULL";
    public final static String ENCRYPTION_ALGORITHM_OTHER = "OTHER";
    public static final String LOG_TAG = "APPRestClient";
    /**
     * 编码算法类型
     */
    private static String encryptionAlgorithm = ENCRYPTION_ALGORITHM_V1;//默认是国密v1版本的加密算法
    /**
     * These are the keys of the envelope {"head":..., "body":...} that buildRequestBody writes
     * when head params are available. They are static and non-final, so code in this package can
     * change them.
     */
    static String headKey = "head";
    static String bodyKey = "body";
    /**
     * When this is false, buildRequestBody skips the head params and sends the processed body
     * bare, and getGatewaySid and getLoginSid stop using the stored sids.
     */
    private static boolean gatewayEnabled = true;
    /**
     * These are the sids of the default channel, meaning a blank channel or one equal to
     * defaultChannel. Other channels keep theirs in the three maps below, keyed by channel name.
     */
    private static String gatewaySid;
    private static String createSessionSid;
    private static String loginSid;
    /**
     * Set only by setGatewayInfo. It decides which channel counts as default for sid storage, and
     * dispatchRequest uses it as the head channel when the handler names none. While it is null,
     * only blank channels use the single sid fields.
     */
    private static String defaultChannel;
    /**
     * This is read only by the OTHER algorithm branch of dispatchRequest. Its branch-local
     * variables of the same name in other branches shadow it. If it was never set, OTHER requests
     * are dropped.
     */
    private static IDataProcessor dataProcessor;
    /**
     * When this is set, every request is sent through the proxy after it is given the client to
     * use. Otherwise the client sends the request itself.
     */
    private static IHttpClientProxy httpProxy;
    /**
     * The client shared by get and post, created in the static block and replaced by
     * initDefaultClient. appUpdate does not use it.
     */
    private static AsyncHttpClient client;
    /**
     * This class only returns these arrays from its getters and replaces them in setGatewayInfo;
     * it does not read them when sending.
     */
    private static String[] createSessionUrls = new String[]{"common/connect.do"};
    private static String[] loginUrls = new String[]{"login/userLogin.do"};
    /**
     * The per-channel sid maps are filled by the save methods and read in the order login,
     * create-session, gateway by getGatewaySid.
     */
    private static HashMap<String, String> gatewaySidMap = new HashMap<>();
    private static HashMap<String, String> createSessionSidMap = new HashMap<>();
    private static HashMap<String, String> loginSidMap = new HashMap<>();
    /**
     * When this is null, or gateway mode is off, no envelope is built and the body goes out bare.
     */
    private static OnHeadParamsInitListener headParamsListener = null;
    /**
     * 手动设置客户端证书
     */
    static SSLSocketFactory sslSocketFactory;
    static X509TrustManager trustManager;
    /**
     * 主机域名校验
     */
    static HostnameVerifier hostnameVerifier;
    /**
     * This decides what happens to queued V2 calls when the handshake fails. When true, they fall
     * back to a V1 processor and are still sent. When false, each one gets a HandShakeException
     * failure instead.
     */
    private static boolean supportHandshakeFail = true;
    /**
     * These are the V2 calls waiting for a handshake. Each holds its content, channel, content
     * type and handler, so it can be built and sent once the key is known.
     */
    private static List<HttpCallVo> pendingCalls = new ArrayList<>();


    static {
        //设置超时
        client = createDefaultClient(null, 20 * 1000, 20 * 1000, 30 * 1000, null);
    }

    /**
     * 创建会话接口执行完成的时候调用的接口
     */
    public interface CreateSessionListener {
        /**
         * 创建会话执行完成的时候调用
         *
         * @param success true,创建会话成功
         * @param statusCode 执行createSession接口，返回的状态码（保留）
         * @param statusMsg  执行createSession接口，返回的信息（保留）
         */
        void onFinish(boolean success, String statusCode, String statusMsg);
    }

    /**
     * Fetches an image check code with an empty-body POST and a null channel. Under V1, the null
     * channel gives a V1 processor keyed by CryptoUtil.genRandomKey. The raw response bytes are
     * decoded into a Bitmap.
     */
    public static void downloadCheckCode(final String url, final CheckCodeDownLoadCallback callback) {
        post(url, "", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Headers headers, byte[] responseBody, Throwable error) {
                Logs.i(LOG_TAG, String.format("[响应结果](%s) 服务错误：%s", getRequestURI().toString(), error.getMessage()));
                callback.onFailure(url, -1, "验证码下载失败");
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, byte[] binaryData) {
                Logs.i(LOG_TAG, String.format("[响应结果](%s) %n验证码数据接收成功", getRequestURI().toString()));
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode as an
                // image. For that reason a 2xx response that is not an image is still reported as
                // a failure with code -1.
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                if (bitmap != null) {
                    callback.onSuccess(url, bitmap);
                } else {
                    callback.onFailure(url, -1, "验证码下载失败");
                }
            }
        }, null);
    }

    /**
     * Plain GET with no encryption or envelope. The params become a query string, so url "a.do"
     * with params string "x=1" requests "a.do?x=1". A null or empty params string leaves the url
     * unchanged.
     */
    public static void get(String url, YTRequestParams params, ResponseHandlerInterface responseHandler) {
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(url);
        if (params != null) {
            String paramsString = params.getParamsString();
            if (paramsString != null && !paramsString.equals("")) {
                sbUrl.append("?").append(paramsString);
            }
        }
        // The TLS settings are copied onto the shared client on every call, so a setter called
        // after startup takes effect on the next request.
        if (sslSocketFactory != null && trustManager != null) {
            client.setSSLSocketFactory(sslSocketFactory, trustManager);
        }
        if (hostnameVerifier != null) {
            client.setHostnameVerifier(hostnameVerifier);
        }
        Logs.i(LOG_TAG, String.format("[发起请求](%s)", url));
        if (httpProxy != null) {
            httpProxy.setHttpClient(client);
            httpProxy.get(sbUrl.toString(), responseHandler);
        } else {
            client.get(sbUrl.toString(), responseHandler);
        }
    }

    /**
     * With null params, the content is "" and the type is application/json. Otherwise both come
     * from the params object.
     */
    public static void post(String url, YTRequestParams params,
                            ResponseHandlerInterface responseHandler,
                            String channel) {

        String requestContent = "";
        String contentType = "application/json";
        if (params != null) {
            contentType = params.getContentType();
            requestContent = params.getParamsString();
        }
        post(url, requestContent, contentType, responseHandler, channel);
    }

    /**
     * Convenience overload for content that is already a string, sent as application/json.
     */
    public static void post(String url, String requestContent, ResponseHandlerInterface responseHandler,
                            String channel) {
        post(url, requestContent, "application/json",
                responseHandler, channel);
    }

    /**
     * The action below runs only after dispatchRequest has built the body. Under V2, while a
     * handshake is pending, that can happen later and from the handshake callback.
     */
    public static void post(final String url, final String requestContent, final String contentType,
                            final ResponseHandlerInterface responseHandler,
                            String channel) {
        Logs.i(LOG_TAG, String.format("[发起请求](%s) %n 参数信息：%s", url, requestContent));
        dispatchRequest(url, requestContent, contentType, responseHandler, channel, new EncryptionAlgorithmActionListener() {
            @Override
            public void action(String url, String content, String contentType, ResponseHandlerInterface handler) {
                Logs.i(LOG_TAG, String.format("[请求参数处理](%s) %n 参数信息：%s", url, content));
                if (sslSocketFactory != null && trustManager != null) {
                    client.setSSLSocketFactory(sslSocketFactory, trustManager);
                }
                if (hostnameVerifier != null) {
                    client.setHostnameVerifier(hostnameVerifier);
                }
                if (httpProxy != null) {
                    httpProxy.setHttpClient(client);
                    httpProxy.post(url, content, contentType, handler);
                } else {
                    client.post(url, content, contentType, handler);
                }
            }
        });
    }

    /**
     * Same body handling as post, but each call is sent on its own fresh client; see the action
     * below.
     */
    public static void appUpdate(String suffixUrl, YTRequestParams params, ResponseHandlerInterface responseHandler,
                                 String channel) {
        String requestContent = "";
        String contentType = "application/json";
        if (params != null) {
            contentType = params.getContentType();
            requestContent = params.getParamsString();
        }
        appUpdate(suffixUrl, requestContent, contentType, responseHandler, channel);
    }

    public static void appUpdate(final String suffixUrl, final String requestContent, ResponseHandlerInterface responseHandler,
                                 String channel) {
        appUpdate(suffixUrl, requestContent, "application/json",
                responseHandler, channel);
    }

    public static void appUpdate(final String suffixUrl, final String requestContent, final String contentType,
                                 final ResponseHandlerInterface responseHandler,
                                 String channel) {
        Logs.i(LOG_TAG, String.format("[发起请求](%s) %n 参数信息：%s", suffixUrl, requestContent));
        dispatchRequest(suffixUrl, requestContent, contentType, responseHandler, channel, new EncryptionAlgorithmActionListener() {
            @Override
            public void action(String url, String content, String contentType, ResponseHandlerInterface handler) {
                Logs.i(LOG_TAG, String.format("[请求参数处理](%s) %n 参数信息：%s", url, content));
                // A new client per call, with 20 s connect, 20 s request and 30 s read. Passing a
                // null cookie store gives it an empty MemoryCookieStore, so it neither sends nor
                // keeps the shared client's cookies, and initDefaultClient timeouts do not apply.
                AsyncHttpClient asyncHttpClient = createDefaultClient(null, 20 * 1000, 20 * 1000, 30 * 1000, null);
                if (sslSocketFactory != null && trustManager != null) {
                    asyncHttpClient.setSSLSocketFactory(sslSocketFactory, trustManager);
                }
                if (hostnameVerifier != null) {
                    asyncHttpClient.setHostnameVerifier(hostnameVerifier);
                }
                if (httpProxy != null) {
                    httpProxy.setHttpClient(asyncHttpClient);
                    httpProxy.post(url, content, contentType, handler);
                } else {
                    asyncHttpClient.post(url, content, contentType, handler);
                }
            }
        });
    }

    /**
     * Returns the string that is sent as the body. With head params it is the envelope
     * {"head":{..., "H_CHNL_ID", "H_UPS_SID"}, "body": ...}. Without them it is only the
     * processor's output. Blank content is first replaced with the common params, and "{}" is used
     * when there are none.
     */
    private static String buildRequestBody(String requestContent,
                                           String channel,
                                           ResponseHandlerInterface responseHandler,
                                           IDataProcessor dataProcessor) {
        JSONObject json;
        boolean isGateway = gatewayEnabled;
        Map<String, Object> headJsonMap = null;
        // For blank content, the common params from YTBaseRequestParams become the body. If there
        // is no listener, or it returns no entries, the request body is the literal "{}".
        if (StringUtil.isBlank(requestContent)) {
            YTBaseRequestParams.OnParamsInitListener paramsInitListener = YTBaseRequestParams.getParamsInitListener();
            if (paramsInitListener == null) {
                return "{}";
            }
            Map<String, Object> extraMap = paramsInitListener.onAddCommonParams();
            if (extraMap == null || extraMap.size() <= 0) {
                return "{}";
            }
            // Clearing the content first means a failed JSON conversion leaves it null, and the
            // check below then returns "{}".
            requestContent = null;
            try {
                requestContent = new JSONObject(extraMap).toString();
            } catch (Exception e) {
                Logs.e("Exception", e.getMessage(), e);
            }
            if (StringUtil.isBlank(requestContent)) {
                return "{}";
            }
        }

        // The returned map is changed in place below by the added H_CHNL_ID and H_UPS_SID entries,
        // so the listener must return a mutable map.
        if (isGateway && headParamsListener != null) {
            headJsonMap = headParamsListener.onAddHeadParams();//获取header中字段值
        }

        if (headJsonMap != null) {
            if (!StringUtil.isBlank(channel)) {
                headJsonMap.put("H_CHNL_ID", channel);
            }
            // The sid also goes to a gateway handler, so the handler holds the session id that
            // this request was sent with.
            String sid = getGatewaySid(channel);
            headJsonMap.put("H_UPS_SID", sid);
            if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
                ((AppGatewayBaseResponseHandler) responseHandler).setSessionId(sid);
            }
            json = new JSONObject();
            try {
                json.put(headKey, new JSONObject(headJsonMap));
            } catch (JSONException e) {
                try {
                    Logs.e("JSONException", e.getMessage(), e);
                    // If the head map cannot be turned into JSON, the head becomes the string
                    // "{}". If even that put fails, the envelope is returned without a body.
                    json.put(headKey, "{}");
                } catch (JSONException ie) {
                    Logs.e("JSONException", ie.getMessage(), ie);
                    return json.toString();
                }
            }

            try {
                // If the processor changed the content, the body is that string. If it returned
                // the content unchanged, the content is re-parsed so it nests as JSON and is not
                // quoted. For example, unchanged "{"a":1}" gives "body":{"a":1}, and "[1]" gives
                // "body":[1].
                String encryptBody = encryptWith(requestContent, dataProcessor);
                if (StringUtil.isBlank(encryptBody)) {
                    json.put(bodyKey, "{}");
                } else if (!encryptBody.equals(requestContent)) {
                    json.put(bodyKey, encryptBody);
                } else if (requestContent.startsWith("[")) {
                    json.put(bodyKey, new JSONArray(requestContent));
                } else if (requestContent.startsWith("{")) {
                    json.put(bodyKey, new JSONObject(requestContent));
                } else {
                    json.put(bodyKey, requestContent);
                }
            } catch (JSONException e) {
                Logs.e("JSONException", e.getMessage(), e);
            }
            return json.toString();
        } else {
            // Without head params there is no envelope, and the processed content is the whole
            // body.
            return encryptWith(requestContent, dataProcessor);
        }
    }

    /**
     * When StringUtil.isEmpty reports the content empty, the processor is not called and "" is
     * returned. Otherwise the processor's output is returned as is.
     */
    private static String encryptWith(String content, IDataProcessor dataProcessor) {
        if (StringUtil.isEmpty(content)) {
            content = "";
        } else {
            content = dataProcessor.encrypt(content);
        }
        return content;
    }


    /**
     * Creates a session by posting to url with the common params as body. An empty url returns
     * without calling the listener at all. Success is reported as code "1" and message "success",
     * and failures pass the handler's return code and message through.
     */
    public static void createSessionPost(String channel, String url, final CreateSessionListener listener) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        APPResponseHandler<YTBaseVo> resHandler = new APPResponseHandler<YTBaseVo>(YTBaseVo.class, channel) {
            @Override
            public void onSuccess(YTBaseVo responseVo) {
                listener.onFinish(true, "1", "success");
            }

            @Override
            public void onFailure(String returnCode, String returnMessage) {
                listener.onFinish(false, returnCode, returnMessage);
            }
        };
        resHandler.setChannel(channel);
        // The null content makes buildRequestBody fill the body from the common params listener.
        // The channel is passed both to the handler and as the V1 key argument.
        APPRestClient.post(url, (String) null, resHandler, channel);
    }


    /**
     * 设置编码算法类型
     *
     * @param encryptionAlgorithm ENCRYPTION_ALGORITHM_V1：1.0实现的编码方式
     *                            ENCRYPTION_ALGORITHM_V2：2.0实现的编码方式
     */
    public static synchronized void setEncryptionAlgorithm(String encryptionAlgorithm) {
        // This is read by each later dispatchRequest. Calls already in pendingCalls are still
        // replayed when their handshake finishes, whatever the value is by then.
        APPRestClient.encryptionAlgorithm = encryptionAlgorithm;
    }

    public static String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    /**
     * 发送HTTP请求时处理请求参数
     */
    interface EncryptionAlgorithmActionListener {
        /**
         * 请求参数处理
         *
         * @param url                 访问链接地址
         * @param requestContent      访问请求参数
         * @param contentType         内容类型
         * @param responseHandlerSend 处理响应Handler
         */
        void action(String url, String requestContent, String contentType, ResponseHandlerInterface responseHandlerSend);
    }

    /**
     * For the handler's channel and the handler's own channel, the existing note applies. On a V2
     * handshake failure, the channel argument is also the fallback V1 key. Every branch gives a
     * gateway handler its processor before the body is built, so the same processor can later
     * handle the response.
     */
    private static void dispatchRequest(final String suffixUrl,
                                        final String requestContent,
                                        final String contentType,
                                        final ResponseHandlerInterface responseHandler,
                                        String channel,
                                        final EncryptionAlgorithmActionListener listener) {
        // The handler's own channel picks the head channel id and the session id, defaultChannel
        // when it gives none; the channel argument is only the V1 key below (callers pass a
        // random key there).
        String requestChannel = null;
        if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
            requestChannel = ((AppGatewayBaseResponseHandler) responseHandler).getChannel();
        }
        if (StringUtil.isBlank(requestChannel) && defaultChannel != null) {
            requestChannel = defaultChannel;
        }
        // V2 needs a handshake key and token. This branch either queues the call behind a
        // handshake or uses the key and token already held by HandshakeManager.
        if (ENCRYPTION_ALGORITHM_V2.equals(encryptionAlgorithm)) {
            // The current call is queued together with any earlier ones, so it is sent only when
            // the handshake callback replays the queue.
            if (HandshakeManager.isShouldHandshake()) {
                final HttpCallVo vo = new HttpCallVo();
                vo.setChannel(requestChannel);
                vo.setUrl(suffixUrl);
                vo.setParams(requestContent);
                vo.setContentType(contentType);
                vo.setResponseHandler(responseHandler);
                pendingCalls.add(vo);
                // Only one handshake is started at a time. A call arriving while one runs just
                // joins the queue and is replayed by the handshake already in progress.
                if (!HandshakeManager.isHandshaking()) {
                    HandshakeManager.getInstance()
                            .handShake(YTBaseApplication.getInstance(), requestChannel, new HandshakeManager.IHandshakeListener() {
                                @Override
                                public void onFinish(boolean success, String statusCode, String statusMsg) {
                                    IDataProcessor dataProcessor;
                                    if (success) {
                                        // A successful handshake gives one V2 processor, built
                                        // from its random key and token, that is shared by all
                                        // queued calls.
                                        String key = HandshakeManager.getHandshakeRandomKey();
                                        String value = HandshakeManager.getmToken();
                                        dataProcessor = new V2DataProcessor(key, value);
                                    } else {
                                        // After a failed handshake, the fallback V1 key is this
                                        // call's channel argument, or a CryptoUtil.genRandomKey
                                        // value when it is empty. The same fallback key is then
                                        // used by every queued call.
                                        String random = TextUtils.isEmpty(channel) ? CryptoUtil.genRandomKey() : channel;
                                        dataProcessor = new V1DataProcessor(random);
                                    }
                                    // Each queued call is built with its own stored channel and
                                    // handler and sent through this call's listener. The queue is
                                    // emptied once all of them have been handled.
                                    for (int i = 0; i < pendingCalls.size(); ++i) {
                                        HttpCallVo vo = pendingCalls.get(i);
                                        if (supportHandshakeFail || success) {
                                            if (vo.getResponseHandler() != null && vo.getResponseHandler() instanceof AppGatewayBaseResponseHandler) {
                                                ((AppGatewayBaseResponseHandler) vo.getResponseHandler()).setDataProcessor(dataProcessor);
                                            }
                                            String requestParams = buildRequestBody(
                                                    vo.getParams(), vo.getChannel(), vo.getResponseHandler(), dataProcessor);
                                            listener.action(vo.getUrl(),
                                                    requestParams,
                                                    vo.getContentType(),
                                                    vo.getResponseHandler());
                                        } else {
                                            // The URI is set before the failure message so the
                                            // handler can report which request failed. The finish
                                            // message follows so the handler's completion still
                                            // runs.
                                            vo.getResponseHandler().setRequestURI(URI.create(vo.getUrl()));
                                            vo.getResponseHandler().sendFailureMessage(0, null, null, new HandShakeException("网关握手失败"));
                                            vo.getResponseHandler().sendFinishMessage();
                                        }
                                    }
                                    pendingCalls.clear();
                                }
                            });
                }
                // This returns without sending; the request goes out later from the handshake
                // callback.
                return;
            } else {
                // The handshake is already done, so the current key and token build a fresh V2
                // processor for this call alone.
                String key = HandshakeManager.getHandshakeRandomKey();
                String value = HandshakeManager.getmToken();
                IDataProcessor dataProcessor = new V2DataProcessor(key, value);
                if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
                    ((AppGatewayBaseResponseHandler) responseHandler).setDataProcessor(dataProcessor);
                }
                String requestParams = buildRequestBody(requestContent, requestChannel, responseHandler, dataProcessor);
                listener.action(suffixUrl, requestParams, contentType, responseHandler);
            }
        } else if (ENCRYPTION_ALGORITHM_V1.equals(encryptionAlgorithm)) {
            // V1 keys its processor with the channel argument. For example, a null or empty
            // channel gets a new CryptoUtil.genRandomKey value for this request.
            String f_channel = TextUtils.isEmpty(channel) ? CryptoUtil.genRandomKey() : channel;
            IDataProcessor dataProcessor = new V1DataProcessor(f_channel);
            if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
                ((AppGatewayBaseResponseHandler) responseHandler).setDataProcessor(dataProcessor);
            }
            String requestParams = buildRequestBody(requestContent, requestChannel, responseHandler, dataProcessor);
            listener.action(suffixUrl, requestParams, contentType, responseHandler);
        } else if (ENCRYPTION_ALGORITHM_NULL.equals(encryptionAlgorithm)) {
            // NULL uses a NoActionProcessor. buildRequestBody still wraps its output in the
            // envelope when head params exist.
            IDataProcessor dataProcessor = new NoActionProcessor();
            if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
                ((AppGatewayBaseResponseHandler) responseHandler).setDataProcessor(dataProcessor);
            }
            String requestParams = buildRequestBody(requestContent, requestChannel, responseHandler, dataProcessor);
            listener.action(suffixUrl, requestParams, contentType, responseHandler);

        } else if (ENCRYPTION_ALGORITHM_OTHER.equals(encryptionAlgorithm)) {
            // OTHER uses the processor injected through setDataProcessor. Without one, the request
            // is dropped and the handler gets no callback.
            if (dataProcessor == null) {
                return;
            }
            if (responseHandler != null && responseHandler instanceof AppGatewayBaseResponseHandler) {
                ((AppGatewayBaseResponseHandler) responseHandler).setDataProcessor(dataProcessor);
            }
            String requestParams = buildRequestBody(requestContent, requestChannel, responseHandler, dataProcessor);
            listener.action(suffixUrl, requestParams, contentType, responseHandler);
        }

    }


    /**
     * This cancels requests on the shared client only. The context argument is not used.
     */
    public static void cancelRequests(Context context) {
        client.cancelRequests();
    }

    /**
     * 获取当前的客户端实例
     *
     * @return
     */
    public static AsyncHttpClient getAsyncHttpClient() {
        // This returns the current shared client. After initDefaultClient runs, it is a different
        // instance.
        return client;
    }

    /**
     * 获取Cookies
     */
    public static List<Cookie> getCookies() {
        // Returns null when the client has no cookie store, rather than an empty list.
        YTCookieStore cookieStorePersistent = client.getCookieStore();
        List<Cookie> cookieList = null;
        if (cookieStorePersistent != null) {
            cookieList = cookieStorePersistent.getCookies();
        }
        return cookieList;
    }

    /**
     * 初始化客户端，可以不初始化
     *
     * @param connectTimeout
     * @param requestTimeout
     */
    public static void initDefaultClient(int connectTimeout, int requestTimeout, int readTimeout) {

        // This replaces the shared client with one built on a fresh OkHttp builder. Cookies of the
        // old client are kept.
        initDefaultClient(new OkHttpClient.Builder(), connectTimeout, requestTimeout, readTimeout);

    }


    public static void initDefaultClient(OkHttpClient.Builder builder, int connectTimeout, int requestTimeout, int readTimeout) {

        // Passing the old client's cookie store carries existing cookies and session over to the
        // new client.
        AsyncHttpClient newClient = createDefaultClient(builder, connectTimeout, requestTimeout, readTimeout,
                client == null ? null : client.getCookieStore());
        APPRestClient.client = newClient;

    }


    /**
     * Builds a client with the given timeouts, using the builder when one is given. Every client
     * gets the same user-agent, charset and logging interceptor.
     */
    public static AsyncHttpClient createDefaultClient(OkHttpClient.Builder builder,
                                                      int connectTimeout, int requestTimeout, int readTimeout,
                                                      YTCookieStore cookieStore) {

        // With no store given, the client gets its own in-memory cookie store, so its cookies are
        // lost with the client.
        if (cookieStore == null) {
            cookieStore = new MemoryCookieStore();
        }

        AsyncHttpClient newClient;
        if (builder == null) {
            newClient = new AsyncHttpClient(connectTimeout, requestTimeout, readTimeout,
                    cookieStore);

        } else {
            newClient = new AsyncHttpClient(builder, connectTimeout, requestTimeout, readTimeout,
                    cookieStore);

        }

        // The header is "android", the charset is UTF-8, and the client's own logging is turned
        // off. HttpLogInterceptor is added as a network interceptor, so it sees traffic at the
        // network level.
        newClient.addHeader("user-agent", "android");
        newClient.setCharset("utf-8");
        newClient.setLoggingEnabled(false);
        newClient.addNetworkInterceptor(new HttpLogInterceptor());

        return newClient;
    }

    /**
     * 清除Cookies
     */
    public static void clearCookies() {
        // This clears the shared client's store. Clients created by appUpdate have separate stores
        // that it does not reach.
        YTCookieStore cookieStorePersistent = client.getCookieStore();
        if (cookieStorePersistent != null) {
            cookieStorePersistent.clear();
        }
    }

    public static String[] getCrateSessionURL() {
        return createSessionUrls;
    }

    public static String[] getLoginURL() {
        return loginUrls;
    }

    /**
     * Uses the app channel from the application config as defaultChannel. YTBaseApplication must
     * therefore be initialised before this is called.
     */
    public static synchronized void setGatewayInfo(String[] loginUrls, String[] createSessionUrls, boolean isGateway) {
        setGatewayInfo(YTBaseApplication.getInstance().getConfig().getAppChannel(), loginUrls, createSessionUrls, isGateway);
    }

    /**
     * This changes the default channel, which can cause sids saved earlier under it as default to
     * be read from the single fields instead of the maps.
     */
    public static synchronized void setGatewayInfo(String channel, String[] loginUrls, String[] createSessionUrls, boolean isGateway) {
        APPRestClient.defaultChannel = channel;
        gatewayEnabled = isGateway;
        APPRestClient.loginUrls = loginUrls;
        APPRestClient.createSessionUrls = createSessionUrls;
    }

    public static synchronized void setGatewaySwitchStatus(boolean status) {
        gatewayEnabled = status;
    }

    public static synchronized boolean getGatewayStatus() {
        return gatewayEnabled;
    }

    /**
     * A login sid is also saved as the create-session sid and the gateway sid for the same
     * channel, through the chained calls below.
     */
    static synchronized void saveLoginSid(String sid, String channel) {
        if (StringUtil.isBlank(channel) || channel.equals(defaultChannel)) {
            loginSid = sid;
        } else {
            if (loginSidMap == null) {
                loginSidMap = new HashMap<>();
            }
            loginSidMap.put(channel, sid);
        }
        saveCreateSessionSid(sid, channel);

    }

    /**
     * Also saves the sid as the gateway sid. Saving a create-session sid therefore never touches
     * the login sid.
     */
    static synchronized void saveCreateSessionSid(String sid, String channel) {
        if (StringUtil.isBlank(channel) || channel.equals(defaultChannel)) {
            createSessionSid = sid;
        } else {
            if (createSessionSidMap == null) {
                createSessionSidMap = new HashMap<>();
            }
            createSessionSidMap.put(channel, sid);
        }
        saveGatewaySid(sid, channel);
    }

    /**
     * A blank channel or the default channel writes the single field; any other channel writes its
     * map entry, replacing an older sid.
     */
    static synchronized void saveGatewaySid(String sid, String channel) {
        if (StringUtil.isBlank(channel) || channel.equals(defaultChannel)) {
            gatewaySid = sid;
        } else {
            if (gatewaySidMap == null) {
                gatewaySidMap = new HashMap<>();
            }
            gatewaySidMap.put(channel, sid);
        }
    }

    /**
     * Returns "" when gateway mode is off or no sid is known. For a non-default channel with no
     * login sid of its own, the default login sid is used.
     */
    static synchronized String getLoginSid(String channel) {
        String sid = "";
        if (getGatewayStatus()) {
            boolean isGot = false;
            if (!StringUtil.isBlank(channel) && !channel.equals(defaultChannel) && loginSidMap != null
                    && !StringUtil.isBlank(loginSidMap.get(channel))) {
                sid = loginSidMap.get(channel);
                Logs.i(LOG_TAG, String.format("渠道[%s]:获取登录的sid", channel));
                isGot = true;
            }
            if (!isGot && !StringUtil.isBlank(loginSid)) {
                sid = loginSid;
                Logs.i(LOG_TAG, String.format("渠道[%s]-默认-:获取登录的sid", channel));
            }
        }
        return sid == null ? "" : sid;
    }

    /**
     * Uses a null channel, so only the default-channel fields are consulted.
     */
    public static synchronized String getGatewaySid() {
        return getGatewaySid(null);
    }

    /**
     * 获取sessionID
     *
     * @return
     */
    public static synchronized String getGatewaySid(String channel) {
        // For a non-default channel, the gateway map entry is checked last and wins. For example,
        // with login "a" and gateway "b" stored for channel X, the result is "b". A channel with
        // no entries falls back to the default login, then create-session, then gateway sid.
        String sid = "";

        if (getGatewayStatus()) {
            boolean isGot = false;
            if (!StringUtil.isBlank(channel) && !channel.equals(defaultChannel)) {
                if (loginSidMap != null && !StringUtil.isBlank(loginSidMap.get(channel))) {
                    sid = loginSidMap.get(channel);
                    Logs.d(LOG_TAG, String.format("渠道[%s]:使用登录的sid", channel));
                    isGot = true;
                } else if (createSessionSidMap != null && !StringUtil.isBlank(createSessionSidMap.get(channel))) {
                    sid = createSessionSidMap.get(channel);
                    Logs.d(LOG_TAG, String.format("渠道[%s]:使用创建会话后的sid", channel));
                    isGot = true;
                }
                if (gatewaySidMap != null && !StringUtil.isBlank(gatewaySidMap.get(channel))) {
                    sid = gatewaySidMap.get(channel);
                    Logs.d(LOG_TAG, String.format("渠道[%s]:网关的sid", channel));
                    isGot = true;
                }
            }
            if (!isGot) {
                if (!StringUtil.isBlank(loginSid)) {
                    sid = loginSid;
                    Logs.d(LOG_TAG, String.format("渠道[%s]-默认-:使用登录的sid", channel));
                } else if (!StringUtil.isBlank(createSessionSid)) {
                    sid = createSessionSid;
                    Logs.d(LOG_TAG, String.format("渠道[%s]-默认-:使用创建会话后的sid", channel));
                } else {
                    sid = gatewaySid;
                    Logs.d(LOG_TAG, String.format("渠道[%s]-默认-:网关的sid", channel));
                }
            }
        } else {
            // With gateway mode off, the sid is the value of the last cookie in the store with a
            // non-null value.
            for (Cookie tk : getCookies()) {
                if (tk.value() != null) {
                    sid = tk.value();
                }
            }
        }

        return sid == null ? "" : sid;
    }

    /**
     * Gateway sids are kept, so afterwards getGatewaySid falls back to the stored gateway sid. All
     * cookies of the shared client are cleared as well.
     */
    public static synchronized void cleanGatewayLoginSid() {
        loginSid = null;
        createSessionSid = null;
        if (loginSidMap != null) {
            loginSidMap.clear();
        }
        if (createSessionSidMap != null) {
            createSessionSidMap.clear();
        }
        clearCookies();
    }

    /**
     * Like cleanGatewayLoginSid but for one channel. Gateway sids and cookies are left alone, and
     * any exception is logged rather than thrown.
     */
    static synchronized void clearChannelSid(String channel) {
        try {
            if (StringUtil.isBlank(channel) || channel.equals(defaultChannel)) {
                loginSid = null;
                createSessionSid = null;
            } else {
                if (loginSidMap != null && loginSidMap.containsKey(channel)) {
                    loginSidMap.remove(channel);
                }
                if (createSessionSidMap != null && createSessionSidMap.containsKey(channel)) {
                    createSessionSidMap.remove(channel);
                }
            }
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    /**
     * This takes effect only while the algorithm is OTHER. Handlers of requests already dispatched
     * keep the processor they were given.
     */
    public static void setDataProcessor(IDataProcessor dataProcessor) {
        APPRestClient.dataProcessor = dataProcessor;
    }

    /**
     * Both values are needed before either is applied. They are stored here and copied onto a
     * client only at its next send.
     */
    public static void setSSLSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
        APPRestClient.sslSocketFactory = sslSocketFactory;
        APPRestClient.trustManager = trustManager;
    }

    /**
     * Stored and applied to the client at its next send, like the socket factory.
     */
    public static void setHostnameVerifier(HostnameVerifier verifier) {
        APPRestClient.hostnameVerifier = verifier;
    }

    /**
     * Passing null restores direct sending on the client.
     */
    public static void setHttpProxy(IHttpClientProxy httpProxy) {
        APPRestClient.httpProxy = httpProxy;
    }

    /**
     * 设置额外参数处理器
     *
     * @param paramsListener
     */
    public static void setHeadParamsInitListener(OnHeadParamsInitListener paramsListener) {
        // The listener is read on every gateway POST body build, so a change affects the next
        // request.
        headParamsListener = paramsListener;
    }

    /**
     * This is read when a handshake finishes, not when the call is queued.
     */
    public static void setSupportHandshakeFail(boolean supportHandshakeFail) {
        APPRestClient.supportHandshakeFail = supportHandshakeFail;
    }

    /**
     * downloadCheckCode reports every failure through this callback with code -1.
     */
    public static interface CheckCodeDownLoadCallback {
        /**
         * 下载图片验证码成功
         *
         * @param url
         * @param bitmap
         */
        void onSuccess(String url, Bitmap bitmap);

        /**
         * 下载失败
         *
         * @param code
         * @param msg
         */
        void onFailure(String url, int code, String msg);
    }

    /**
     * The returned map becomes the envelope head after H_CHNL_ID and H_UPS_SID are added into it.
     * A null map means no envelope.
     */
    public static interface OnHeadParamsInitListener {
        /**
         * 添加额外参数
         *
         * @return
         */
        Map<String, Object> onAddHeadParams();
    }


    public interface EncryptDelegate {
        String getEncryptString(String url, String dataString);
    }

}
