/*
 * Native code run for a page message; it answers through the callback.
 */
package com.brinevik.mobile.h5core.jsbridge;

public interface WVJBHandler {
    void handler(String data, WVJBResponseCallback responseCallback);
}
