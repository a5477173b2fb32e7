/*
 * Wraps one OkHttpClient built from millisecond timeouts and an optional YTCookieStore. get and
 * post both go through sendRequest. It parses the URL, adds the client's headers, attaches a body
 * only when content is non-null, and enqueues the call. OkHttp's callback then turns the outcome
 * into handler messages: start, then one of success, failure or cancel, then finish. The TLS,
 * hostname and interceptor setters replace httpClient with a rebuilt copy, so they reach calls
 * made after them.
 */
package com.brinevik.http;

import com.brinevik.http.cookie.YTCookieStore;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous HTTP on OkHttp: each request ends in the handler's success or failure callback
 * (never a throw), then its finish callback.
 */
public class AsyncHttpClient {

    private static final String LOG_TAG = "AsyncHttpClient";

    /**
     * Not final: the synchronized setters swap in a rebuilt client.
     */
    private OkHttpClient httpClient;
    private final YTCookieStore cookieStore;
    /**
     * Sent on every request in insertion order; adding a name again replaces its value.
     */
    private final Map<String, String> clientHeaderMap = new LinkedHashMap<>();
    /**
     * Appended by post only when the given content type names no charset.
     */
    private String charset = "UTF-8";

    public AsyncHttpClient(int connectTimeout, int responseTimeout, int readTimeout) {
        // No cookie store, so OkHttp's default cookie jar, which stores no cookies, is kept.
        this(new OkHttpClient.Builder(), connectTimeout, responseTimeout, readTimeout, null);
    }

    public AsyncHttpClient(int connectTimeout, int responseTimeout, int readTimeout, YTCookieStore cookieStore) {
        this(new OkHttpClient.Builder(), connectTimeout, responseTimeout, readTimeout, cookieStore);
    }

    public AsyncHttpClient(OkHttpClient.Builder builder, int connectTimeout, int responseTimeout, int readTimeout,
                           YTCookieStore cookieStore) {
        this.cookieStore = cookieStore;
        // responseTimeout becomes OkHttp's write timeout; all three values are milliseconds.
        builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(responseTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        if (cookieStore != null) {
            // Bridges OkHttp to the store: every response cookie is added under its URL, and a
            // null lookup is returned as an empty list.
            builder.cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    for (Cookie cookie : cookies) {
                        AsyncHttpClient.this.cookieStore.add(url, cookie);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    List<Cookie> cookies = AsyncHttpClient.this.cookieStore.get(url);
                    return cookies == null ? Collections.<Cookie>emptyList() : cookies;
                }
            });
        }
        httpClient = builder.build();
    }

    public YTCookieStore getCookieStore() {
        return cookieStore;
    }

    public void addHeader(String name, String value) {
        clientHeaderMap.put(name, value);
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setLoggingEnabled(boolean enabled) {
        AsyncLogUtil.setLoggingEnabled(enabled);
    }

    /**
     * Each call adds one more network interceptor on top of those already added.
     */
    public synchronized void addNetworkInterceptor(Interceptor interceptor) {
        httpClient = httpClient.newBuilder().addNetworkInterceptor(interceptor).build();
    }

    /**
     * Null arguments are ignored: callers pass on what may not have been set.
     */
    public synchronized void setSSLSocketFactory(SSLSocketFactory factory, X509TrustManager trustManager) {
        // If either argument is null, the client is left as it was.
        if (factory == null || trustManager == null) {
            return;
        }
        httpClient = httpClient.newBuilder().sslSocketFactory(factory, trustManager).build();
    }

    /**
     * Pairs the factory with the system trust manager (OkHttp on JDK 9+ needs one).
     */
    public void setSSLSocketFactory(SSLSocketFactory factory) {
        // If the default trust manager comes back null, the overload above ignores the call.
        setSSLSocketFactory(factory, YTSSLSocketFactory.getDefaultTrustManager());
    }

    public synchronized void setHostnameVerifier(HostnameVerifier verifier) {
        if (verifier == null) {
            return;
        }
        httpClient = httpClient.newBuilder().hostnameVerifier(verifier).build();
    }

    public void get(String url, ResponseHandlerInterface responseHandler) {
        sendRequest(url, null, null, responseHandler);
    }

    public void post(String url, String content, String contentType, ResponseHandlerInterface responseHandler) {
        // No content type means JSON: post(url, "{}", null, h) sends "application/json;
        // charset=UTF-8", while "text/plain; Charset=GBK" is kept as is because the check ignores
        // case.
        String type = contentType == null ? "application/json" : contentType;
        if (!type.toLowerCase().contains("charset")) {
            type = type + "; charset=" + charset;
        }
        // A null body becomes "", so the request is still a POST; sendRequest treats null content
        // as a GET.
        sendRequest(url, content == null ? "" : content, type, responseHandler);
    }

    /**
     * Cancels every running and waiting call of this client; their handlers get onCancel.
     */
    public void cancelRequests() {
        httpClient.dispatcher().cancelAll();
    }

    private void sendRequest(String url, String content, String contentType, final ResponseHandlerInterface handler) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            // An unset base URL gives e.g. "/common/sysdate.do": a failure, delivered like any other.
            handler.setRequestURI(toUri(url));
            handler.sendStartMessage();
            handler.sendFailureMessage(0, null, null, new IllegalArgumentException("invalid url: " + url));
            // No call is enqueued; all three messages are sent from the calling thread.
            handler.sendFinishMessage();
            return;
        }
        Request.Builder rb = new Request.Builder().url(httpUrl);
        for (Map.Entry<String, String> e : clientHeaderMap.entrySet()) {
            rb.header(e.getKey(), e.getValue());
        }
        // Without content, the builder's default GET is used.
        if (content != null) {
            rb.post(RequestBody.create(MediaType.parse(contentType), content));
        }
        Request request = rb.build();
        // Set before the start message, so onStart can already read the request URI.
        handler.setRequestURI(httpUrl.uri());
        handler.sendStartMessage();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call reports onCancel instead of onFailure; finish follows either
                // way.
                if (call.isCanceled()) {
                    handler.sendCancelMessage();
                } else {
                    AsyncLogUtil.e(LOG_TAG, "request failed: " + call.request().url(), e);
                    handler.sendFailureMessage(0, null, null, e);
                }
                handler.sendFinishMessage();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    // The whole body is read into memory before any callback; no body gives null
                    // bytes.
                    byte[] bytes = body == null ? null : body.bytes();
                    // Only 2xx codes count as success. A 404 goes to onFailure with its code,
                    // headers, body and an HttpResponseException(404, message).
                    if (response.isSuccessful()) {
                        handler.sendSuccessMessage(response.code(), response.headers(), bytes);
                    } else {
                        handler.sendFailureMessage(response.code(), response.headers(), bytes,
                                new HttpResponseException(response.code(), response.message()));
                    }
                } catch (IOException e) {
                    // Reading the body failed: status 0 and no headers, as for a network failure.
                    handler.sendFailureMessage(0, null, null, e);
                } finally {
                    // Closing frees the connection whatever happened; finish is sent after it.
                    response.close();
                }
                handler.sendFinishMessage();
            }
        });
    }

    private static URI toUri(String url) {
        try {
            // An unparsable url, such as one containing a space, gives an empty URI instead of
            // throwing.
            return new URI(url == null ? "" : url);
        } catch (Exception e) {
            return URI.create("");
        }
    }
}
