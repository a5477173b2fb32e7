/*
 * WebView client for bridge pages that shows a wait panel while a page loads and can answer
 * resource requests from a cache interceptor. onPageStarted shows the panel and onPageFinished
 * hides it, each before handing the event to the bridge superclass. Both panel methods do nothing
 * when no loading callback was supplied. Whether the interceptor is consulted depends on a static
 * switch in YTWebViewManage, so the switch affects every client at once.
 */
package com.brinevik.mobile.h5core.h5container;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.h5cache.intereceptor.H5CacheInterceptor;
import com.brinevik.mobile.h5core.h5container.callback.WebViewLoadingCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;

public abstract class YTWebViewJsbridgeClient extends WebViewJavascriptBridgeClient {
    public static final String TAG = "YTWebViewJsbridgeClient";
    protected H5CacheInterceptor cacheInterceptor;
    private final WebViewLoadingCallback loadingCallback;

    public YTWebViewJsbridgeClient(WebView webView,
                                   H5CacheInterceptor cacheInterceptor,
                                   WebViewLoadingCallback callback) {
        super(webView);
        this.cacheInterceptor = cacheInterceptor;
        this.loadingCallback = callback;
    }


    public void hideWaitPanel() {
        if (loadingCallback != null) {
            loadingCallback.hideWaitPanel();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        hideWaitPanel();
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showWaitPanel();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Logs.d(TAG, "shouldInterceptRequest----[%s]", url);
        // geth5CacheSwitch returns true when caching is disabled. The interceptor therefore runs
        // only when one is set and h5CacheSwitch(true) was the last call, or the switch was never
        // called. Returning null lets WebView fetch the URL itself.
        if (cacheInterceptor != null && !YTWebViewManage.geth5CacheSwitch()) {
            return cacheInterceptor.loadUrl(url);
        }
        return null;
    }

    public void showWaitPanel() {
        if (loadingCallback != null) {
            loadingCallback.showWaitPanel();
        }
    }
}
