/*
 * Holds one String in a static field: set replaces it, get returns null until set or after
 * clear().
 */
package com.brinevik.mbank.sdk.cache;

public class H5ParamsCache {
    private static String params;
    public static String getLastCache() {
        return params;
    }

    public static void setParamsCache(String params) {
        H5ParamsCache.params = params;
    }

    public static void clear() {
        H5ParamsCache.params = null;
    }
}
