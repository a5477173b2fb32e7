package com.brinevik.http;

import java.net.URI;

import okhttp3.Headers;

/**
 * What {@link AsyncHttpClient} tells a response handler while one request runs.
 */
public interface ResponseHandlerInterface {

    void sendStartMessage();

    void sendFinishMessage();

    void sendSuccessMessage(int statusCode, Headers headers, byte[] responseBody);

    void sendFailureMessage(int statusCode, Headers headers, byte[] responseBody, Throwable error);

    void sendCancelMessage();

    URI getRequestURI();

    void setRequestURI(URI requestURI);
}
