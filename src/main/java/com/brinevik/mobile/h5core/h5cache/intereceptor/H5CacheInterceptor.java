package com.brinevik.mobile.h5core.h5cache.intereceptor;

import android.webkit.WebResourceResponse;

/**
 * Lets a WebView request be answered from a local cache.
 */
public interface H5CacheInterceptor {
    /**
     * @param uri 请求的uri
     * @return null 表示不拦截
     */
    WebResourceResponse loadUrl(String uri);
}
