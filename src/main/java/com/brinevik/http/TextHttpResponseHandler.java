/*
 * Converts the raw response body into a String in this handler's charset and passes it on to the
 * String-based onSuccess and onFailure that subclasses implement. The byte-array callbacks from
 * AsyncHttpResponseHandler only decode and forward, so the same charset handles success and
 * failure bodies alike.
 */
package com.brinevik.http;

import java.io.UnsupportedEncodingException;

import okhttp3.Headers;

/**
 * Hands the response body on as text in the handler's charset.
 */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {

    public TextHttpResponseHandler() {
        this(DEFAULT_CHARSET);
    }

    public TextHttpResponseHandler(String encoding) {
        setCharset(encoding);
    }

    public abstract void onSuccess(int statusCode, Headers headers, String responseString);

    public abstract void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Headers headers, byte[] responseBytes) {
        onSuccess(statusCode, headers, getResponseString(responseBytes, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Headers headers, byte[] responseBytes, Throwable error) {
        onFailure(statusCode, headers, getResponseString(responseBytes, getCharset()), error);
    }

    /**
     * A null body gives null. A leading U+FEFF byte-order mark is cut off, so a UTF-8 body with a
     * BOM still starts with its first real character. A charset the platform does not know is
     * logged and also gives null, so a subclass must expect null in both cases.
     */
    public static String getResponseString(byte[] stringBytes, String charset) {
        try {
            String toReturn = (stringBytes == null) ? null : new String(stringBytes, charset);
            if (toReturn != null && toReturn.startsWith("\uFEFF")) {
                return toReturn.substring(1);
            }
            return toReturn;
        } catch (UnsupportedEncodingException e) {
            AsyncLogUtil.e("TextHttpRH", "Encoding response into string failed", e);
            return null;
        }
    }
}
