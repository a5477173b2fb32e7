/*
 * WebViewClient that wires a WebView to the bridge. It creates the bridge with itself as delegate,
 * so bridge script runs by loading a javascript: URL. It also lets callers register named handlers
 * and routes every navigation through the bridge first.
 */
package com.brinevik.mobile.h5core.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewJavascriptBridgeClient extends WebViewClient implements WebViewJavascriptBridgeBase.WebViewJavascriptBridgeBaseDelegate {

    protected WebViewJavascriptBridgeBase bridgeBase;
    protected WebView webView;

    public WebViewJavascriptBridgeClient(WebView view) {
        webView = view;
        bridgeBase = new WebViewJavascriptBridgeBase(webView.getContext());
        bridgeBase.setBridgeDelegate(this);
    }

    @Override
    public String evaluateJavascript(String js) {
        webView.loadUrl("javascript:" + js);
        // loadUrl yields no result, so nothing is returned.
        return null;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }


    public void registerHandler(String handlerName, WVJBHandler handler) {
        // A null handler is ignored, and a second handler under the same name replaces the first.
        if (handler != null) {
            bridgeBase.messageHandlers.put(handlerName, handler);
        }
    }


    public void removeHandler(String handlerName) {
        if (handlerName != null) {
            bridgeBase.messageHandlers.remove(handlerName);
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

        // Bridge URLs are handled and consumed here.
        if (bridgeBase.shouldOverrideUrlLoading(urlString)) {
            return true;
        }

        // loaded here, so the WebView must not load it a second time
        view.loadUrl(urlString);
        return true;
    }
}
