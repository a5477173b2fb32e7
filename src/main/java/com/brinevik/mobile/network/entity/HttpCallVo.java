/*
 * Bundles the parts of one HTTP call as plain fields with accessors: URL, parameter string,
 * response handler, channel and content type. No value is checked or defaulted.
 */
package com.brinevik.mobile.network.entity;

import com.brinevik.http.ResponseHandlerInterface;
import com.brinevik.mobile.framework.entity.YTBaseVo;

public class HttpCallVo extends YTBaseVo {

    private String url;
    /**
     * Parameters are held as a single string, not as a map.
     */
    private String params;
    /**
     * The handler that receives the call's result. Only the reference is stored.
     */
    private ResponseHandlerInterface responseHandler;
    private String channel;
    private String contentType;

    public String getChannel() {
        return channel;
    }

    public String getContentType() {
        return contentType;
    }

    public String getParams() {
        return params;
    }

    public ResponseHandlerInterface getResponseHandler() {
        return responseHandler;
    }

    public String getUrl() {
        return url;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setResponseHandler(ResponseHandlerInterface responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
