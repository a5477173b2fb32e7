/*
 * Subclasses implement onSuccess and onFailure and may override onStart, onFinish and onCancel.
 * Each send method wraps the matching on call in a Runnable and hands it to deliver. deliver posts
 * it to the Looper captured at construction, or runs it at once when there was none.
 */
package com.brinevik.http;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;

import okhttp3.Headers;

/**
 * Hands the outcome of a request to the on* callbacks, on the Looper of the thread that made the
 * handler; a handler made on a thread with no Looper calls them on the I/O thread.
 */
public abstract class AsyncHttpResponseHandler implements ResponseHandlerInterface {

    public static final String DEFAULT_CHARSET = "UTF-8";

    private final Handler handler;
    /**
     * getCharset falls back to UTF-8 if this is set to null.
     */
    private String responseCharset = DEFAULT_CHARSET;
    /**
     * Set by the client before the start message.
     */
    private URI requestURI;

    public AsyncHttpResponseHandler() {
        Looper looper = Looper.myLooper();
        // Captured once: a handler built on the main thread calls back there, even though the
        // request runs on OkHttp's threads.
        handler = looper == null ? null : new Handler(looper);
    }

    public abstract void onSuccess(int statusCode, Headers headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Headers headers, byte[] responseBody, Throwable error);

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }

    public String getCharset() {
        return responseCharset == null ? DEFAULT_CHARSET : responseCharset;
    }

    public void setCharset(String charset) {
        this.responseCharset = charset;
    }

    @Override
    public URI getRequestURI() {
        return requestURI;
    }

    @Override
    public void setRequestURI(URI requestURI) {
        this.requestURI = requestURI;
    }

    private void deliver(Runnable r) {
        if (handler == null) {
            r.run();
        } else {
            // Posts through one Handler run in the order sent, so start, result and finish arrive
            // in that order.
            handler.post(r);
        }
    }

    @Override
    public void sendStartMessage() {
        deliver(this::onStart);
    }

    @Override
    public void sendFinishMessage() {
        deliver(this::onFinish);
    }

    @Override
    public void sendCancelMessage() {
        deliver(this::onCancel);
    }

    @Override
    public void sendSuccessMessage(final int statusCode, final Headers headers, final byte[] responseBody) {
        deliver(() -> onSuccess(statusCode, headers, responseBody));
    }

    @Override
    public void sendFailureMessage(final int statusCode, final Headers headers, final byte[] responseBody,
                                   final Throwable error) {
        deliver(() -> onFailure(statusCode, headers, responseBody, error));
    }
}
