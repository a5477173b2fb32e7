/*
 * Adapts the byte-array callbacks of the parent handler into string callbacks. It decodes response
 * bytes with the handler's charset, drops one leading byte order mark, and forwards the text to
 * the abstract string-based onSuccess and onFailure.
 */
package com.brinevik.mobile.component.analytics.http;

import com.brinevik.http.AsyncLogUtil;

import java.io.UnsupportedEncodingException;

import okhttp3.Headers;

public abstract class AppAnalyticsTextHttpResponseHandler extends AppAnalyticsAsyncHttpResponseHandler {

    public AppAnalyticsTextHttpResponseHandler() {
        // UTF-8 is the default when no encoding is given.
        this("UTF-8");
    }
    public AppAnalyticsTextHttpResponseHandler(String encoding) {
        // Stored so that getCharset supplies it when the bytes are decoded.
        setCharset(encoding);
    }
    public abstract void onSuccess(int statusCode, Headers headers, String responseBody);
    public abstract void onFailure(int statusCode, Headers headers, String responseBody, Throwable error);

    @Override
    public void onSuccess(final int statusCode, final Headers headers, final byte[] responseBytes) {
        onSuccess(statusCode, headers, getResponseString(responseBytes, getCharset()));
    }

    @Override
    public void onFailure(final int statusCode, final Headers headers, final byte[] responseBytes, final Throwable error) {
        onFailure(statusCode, headers, getResponseString(responseBytes, getCharset()), error);
    }

    public static String getResponseString(byte[] stringBytes, String charset) {
        try {
            // Null bytes give a null string rather than "", so subclasses can see a null body.
            String toReturn = (stringBytes == null) ? null : new String(stringBytes, charset);
            if(toReturn != null && toReturn.startsWith("\uFEFF"))
                return toReturn.substring(1);
            else
                return toReturn;
        } catch (UnsupportedEncodingException e){
            // An unknown charset name is logged and yields null instead of throwing into the
            // callback.
            AsyncLogUtil.e("TextHttpRH", "Encoding response into string failed", e);
            return null;
        }
    }

}
