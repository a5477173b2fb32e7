/*
 * OkHttp interceptor that logs each request's URL, connection and headers, then times the call
 * with System.nanoTime. Afterwards it logs the elapsed milliseconds with either the response
 * headers or the exception's message, and any IOException is rethrown unchanged.
 */
package com.brinevik.mobile.network.interceptor;

import com.brinevik.mobile.component.logging.Logs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        long t1 = System.nanoTime();
        // Concatenating with "" turns a null connection, as application interceptors get, into the
        // text "null" instead of throwing.
        String connection = chain.connection() + "";
        String requestHead = request.headers() + "";
        Logs.i("APPRestClient", String.format("[HTTP发送](%s) \n信息：%s%n%s", request.url(), connection, requestHead));

        Response response = null;
        IOException exception = null;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            exception = e;
            throw e;
        } finally {
            long t2 = System.nanoTime();
            // For example, 12,345,678 ns becomes 12.3ms with the %.1f format.
            double tookMs = (t2 - t1) / 1e6d;
            // A RuntimeException from proceed leaves both exception and response null, so the
            // second branch logs an empty message.
            if (exception == null && response != null)
                Logs.i("APPRestClient", String.format("[HTTP响应](%s) 耗时：%.1fms%n%s", response.request().url(), tookMs, response.headers()));
            else
                Logs.i("APPRestClient", String.format("[HTTP响应](%s) 耗时：%.1fms%n%s", request.url(), tookMs, exception == null ? "" : exception.getMessage()));

        }
        return response;
    }
}
