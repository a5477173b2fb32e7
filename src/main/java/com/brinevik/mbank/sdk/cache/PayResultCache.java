/*
 * Keeps one PayResultVo in a static field; each set replaces it, and get returns null until set.
 */
package com.brinevik.mbank.sdk.cache;

public class PayResultCache {

    private static PayResultVo payResult;
    public static PayResultVo getLastPayResultCache() {
        return payResult;
    }

    public static void setPayResultCache(PayResultVo payResult) {
        PayResultCache.payResult = payResult;
    }
}
