/*
 * Sends analytics request bodies as HTTP POSTs through one static AsyncHttpClient, which the
 * static initializer builds with 20 s connect and response timeouts and a 30 s socket timeout.
 * Callers can rebuild that client with initDefaultClient, which keeps the old cookie store. They
 * can also register an encryption delegate, an SSL socket factory and a hostname verifier. Each
 * post first turns the body into "{}" or encrypts it, then applies the socket factory and verifier
 * to the shared client before sending. All state is static, so every setting affects each later
 * post from any caller.
 */
package com.brinevik.mobile.component.analytics.http;

import android.content.Context;

import com.brinevik.http.AsyncHttpClient;
import com.brinevik.http.ResponseHandlerInterface;
import com.brinevik.http.YTSSLSocketFactory;
import com.brinevik.http.cookie.YTCookieStore;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;

import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cookie;

/**
 * 管理统计数据接口请求
 */
public class APPAnalyticsRestClient {

    private static final String TAG = APPAnalyticsRestClient.class.getSimpleName();
    /**
     * Replaced by initDefaultClient, so a reference taken earlier from getAsyncHttpClient may
     * point to the old instance.
     */
    private static AsyncHttpClient asyncHttpClient = null;
    /**
     * Consulted by encryptIfNeeded only when the caller also passes a non-empty key.
     */
    private static EncryptDelegate encryptDelegate;

    /**
     * 创建client
     */
    private static AsyncHttpClient createClient(int connectTimeout, int responseTimeout, int socketTimeout, YTCookieStore cookieStore) {
        AsyncHttpClient client;
        // A null store selects the store-less constructor; initDefaultClient passes the previous
        // client's store so cookies carry over.
        if (cookieStore == null) {
            client = new AsyncHttpClient(connectTimeout, responseTimeout, socketTimeout);
        } else {
            client = new AsyncHttpClient(connectTimeout, responseTimeout, socketTimeout, cookieStore);
        }
        // These defaults are set on every client built here, so they survive a rebuild.
        client.addHeader("user-agent", "android");
        client.setCharset("utf-8");
        client.setLoggingEnabled(false);

        return client;
    }

    static {
        //默认初始化一个Client
        int connectTimeout = 20000;
        int responseTimeout = 20000;
        int socketTimeout = 30000;
        asyncHttpClient = createClient(connectTimeout,responseTimeout,socketTimeout,null);
    }

    public static void cancelRequests(Context context) {
        // Only the current shared client is cancelled; a client already replaced by
        // initDefaultClient is not touched.
        asyncHttpClient.cancelRequests();
    }

    public static void clearCookies(){
        YTCookieStore cookieStore = asyncHttpClient.getCookieStore();
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    public static AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    public static List<Cookie> getCookies(){
        YTCookieStore cookieStore = asyncHttpClient.getCookieStore();
        if (cookieStore != null) {
            return cookieStore.getCookies();
        }
        // Returns null, not an empty list, when the client has no cookie store.
        return null;
    }

    public static void initDefaultClient(int connectTimeout, int responseTimeout, int socketTimeout) {
        // Reusing the old store keeps session cookies across a timeout change.
        YTCookieStore cookieStore = asyncHttpClient == null ? null : asyncHttpClient.getCookieStore();
        asyncHttpClient = createClient(connectTimeout, responseTimeout, socketTimeout, cookieStore);
    }

    public static void post(String url, String content,
                            ResponseHandlerInterface responseHandler, String encryptKey) {
        post(url,content,"application/json",responseHandler,encryptKey);
    }

    public static void post(String url, String content, String contentType,
                            ResponseHandlerInterface responseHandler, String encryptKey) {
        Logs.i(TAG, "请求地址：" + url);
        // Must run before sending; null or blank content is replaced here, so the client never
        // posts an empty body.
        content = encryptIfNeeded(content,encryptKey);
        // Reapplied on every post, so a factory set later takes effect on the next request, and
        // without one the library default is restored.
        if (APPAnalyticsRestClient.sslSocketFactory != null) {
            asyncHttpClient.setSSLSocketFactory(APPAnalyticsRestClient.sslSocketFactory);
        } else {
            asyncHttpClient.setSSLSocketFactory(YTSSLSocketFactory.getDefaultSSLFactory());
        }
        // A null verifier leaves whatever verifier the shared client already holds.
        if (hostnameVerifier != null) {
            asyncHttpClient.setHostnameVerifier(hostnameVerifier);
        }
        asyncHttpClient.post(url, content, contentType, responseHandler);
    }

    public static void setEncryptDelegate(EncryptDelegate encryptDelegate) {
        APPAnalyticsRestClient.encryptDelegate = encryptDelegate;
    }

    static SSLSocketFactory sslSocketFactory;
    public static void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        APPAnalyticsRestClient.sslSocketFactory = sslSocketFactory;
    }


    static HostnameVerifier hostnameVerifier;
    public static void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        APPAnalyticsRestClient.hostnameVerifier = hostnameVerifier;
    }

    /**
     * 根据是否有秘钥，给请求报文加密
     */
    private static String encryptIfNeeded(String requestXML,String encryptKey) {
        // Null and blank bodies both become "{}", which bypasses the delegate; for example "   "
        // is sent as "{}" even with a key.
        if (requestXML == null) {
            return "{}";
        } else if (StringUtil.isBlank(requestXML)) {
            return "{}";
        } else {
            //如果有自定义加密方式
            if(encryptDelegate!=null&&!StringUtil.isEmpty(encryptKey)){
                // The delegate's return value replaces the body unchanged.
                requestXML = encryptDelegate.getEncryptString(requestXML,encryptKey);
            }
        }
        // Logs the body as sent, after any encryption.
        Logs.i(TAG, "接口上送报文："+requestXML);
        return requestXML;
    }

    /**
     * 加密接口
     */
    public interface EncryptDelegate {

        /**
         * 获取加密后的字符窜
         *
         * @param requestXml 通讯的字符窜
         * @param key        加密秘钥
         */
        String getEncryptString(String requestXml, String key);
    }
}
