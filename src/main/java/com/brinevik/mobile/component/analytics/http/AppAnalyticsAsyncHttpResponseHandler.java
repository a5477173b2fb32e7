package com.brinevik.mobile.component.analytics.http;

import com.brinevik.http.AsyncHttpResponseHandler;

/**
 * The analytics handlers' base: the client's response handler.
 */
public abstract class AppAnalyticsAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    public AppAnalyticsAsyncHttpResponseHandler() {
        super();
    }
}
