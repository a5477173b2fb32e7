/*
 * Sends GET and POST requests with a response handler, and lets an AsyncHttpClient be set on it.
 */
package com.brinevik.mobile.network.http;

import com.brinevik.http.AsyncHttpClient;
import com.brinevik.http.ResponseHandlerInterface;

public interface IHttpClientProxy {
    public void get(String uri, ResponseHandlerInterface responseHandler);

    public void post(String url, String content, String requestContentType, ResponseHandlerInterface responseHandler);

    public void setHttpClient(AsyncHttpClient httpClient);

}
