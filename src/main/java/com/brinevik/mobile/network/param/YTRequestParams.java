package com.brinevik.mobile.network.param;

/**
 * What a request sends: its text and content type.
 */
public interface YTRequestParams {

    void put(String key, String value);

    String getParamsString();

    String getContentType();
}
