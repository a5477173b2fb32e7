/*
 * Checks the iframe form of the bridge exchange with a bare bridge client on a plain WebView. A
 * queue URL carrying an iframe id makes native ask the page for its queue, and the matching return
 * URL runs the named handler and then asks the page to remove that iframe.
 */
package com.brinevik.mobile.biz.h5.container;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.WebView;

import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the bridge protocol the container's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void iframeReturnRunsTheHandlerAndRemovesTheIframe() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        WebViewJavascriptBridgeClient client = new WebViewJavascriptBridgeClient(webView);
        webView.setWebViewClient(client);
        final String[] got = new String[1];
        client.registerHandler("echo", (String data, WVJBResponseCallback cb) -> {
            got[0] = data;
            cb.onCallback("done", data);
        });

        String id = "_iframe_echo_Id_7";
        client.shouldOverrideUrlLoading(webView, BridgeHarness.QUEUE_URL + id);
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", BridgeHarness.lastUrl(webView));
        // The id sits between return/ and the encoded queue; the data holds a slash and a space to
        // show it is decoded whole.
        client.shouldOverrideUrlLoading(webView, "ytscheme://return/" + id + "/"
                + BridgeHarness.encode("[{\"handlerName\":\"echo\",\"data\":\"a/b c\"}]"));

        assertEquals("a/b c", got[0]);
        // The removal names both the handler and the iframe id.
        assertEquals("javascript:WebViewJavascriptBridge._removeIframe(\"echo\",\"" + id + "\");",
                BridgeHarness.lastUrl(webView));
    }
}
