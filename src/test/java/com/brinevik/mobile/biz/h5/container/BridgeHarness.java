package com.brinevik.mobile.biz.h5.container;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Plays a page's part of the JS bridge under Robolectric (whose WebView runs no JavaScript): the
 * URLs the page's bridge script sends go through the container's own WebViewClient, and the
 * reply is the javascript: URL the WebView is asked to load.
 *
 * <pre>
 *   WebView wv = BridgeHarness.webView(activity);
 *   String js = BridgeHarness.send(wv, "htmlParam", "{\"CallBack\":\"cb\"}");   // "javascript:cb(...)"
 * </pre>
 */
public final class BridgeHarness {

    public static final String QUEUE_URL = "ytscheme://__YTBASE_QUEUE_MESSAGE__/";
    public static final String RETURN_PREFIX = "ytscheme://return/_fetchQueue/";

    private BridgeHarness() {
    }

    /** The WebView of a container activity (WebViewActivity or WebViewNetworkActivity). */
    public static WebView webView(android.app.Activity activity) {
        return (WebView) activity.findViewById(com.brinevik.mobile.biz.h5.R.id.webView);
    }

    /** The client the container installed on the WebView (its bridge). */
    public static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * Sends one message {handlerName, data} as the page would; idles the main looper and returns
     * the last URL the WebView was asked to load (the reply, for a handler that answers at once).
     */
    public static String send(WebView webView, String handlerName, String data) {
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data);
            message.put("callbackId", "cb_" + System.nanoTime());
            return sendQueue(webView, new JSONArray().put(message));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sends a whole queue (a JSON array of {handlerName, data, callbackId}). */
    public static String sendQueue(WebView webView, JSONArray queue) {
        WebViewClient client = client(webView);
        // the page signals a queued message; native asks for the queue...
        client.shouldOverrideUrlLoading(webView, QUEUE_URL);
        // ...and the page answers _fetchQueue() with the URL-encoded queue
        client.shouldOverrideUrlLoading(webView, RETURN_PREFIX + encode(queue.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        return lastUrl(webView);
    }

    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
