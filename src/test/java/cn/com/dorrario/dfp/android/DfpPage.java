package cn.com.dorrario.dfp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import cn.com.dorrario.dfp.android.webview.DfpWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the asset page dfp/test.html under Robolectric (whose WebView runs no JavaScript):
 * use with {@code @Config(shadows = DfpPage.LastWebView.class)}.
 */
public final class DfpPage {
    private DfpPage() {
    }

    /** Keeps the WebView DfpWebView creates. */
    @Implements(WebView.class)
    public static class LastWebView extends ShadowWebView {
        public static WebView last;
        @RealObject
        WebView real;

        @Implementation
        protected void loadUrl(String url) {
            last = real;
            super.loadUrl(url);
        }
    }

    /**
     * What the page does once loaded: inputFields(features, platform, scriptUrl) POSTs the
     * features to scriptUrl's serviceUrl and hands the reply to window.JS. Returns the dfp.
     */
    public static String play(WebView page) throws Exception {
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/dfp/test.html");
        String js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:inputFields("));
        JSONArray args = new JSONArray("[" + js.substring("javascript:inputFields(".length(), js.length() - 1) + "]");
        assertEquals("AND", args.getString(1));
        String service = Uri.parse(args.getString(2)).getQueryParameter("serviceUrl");
        HttpURLConnection c = (HttpURLConnection) new URL(service).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(args.getString(0).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        ((DfpWebView.JsBridge) shadowOf(page).getJavascriptInterface("JS")).onSuccess(reply.toString());
        shadowOf(Looper.getMainLooper()).idle();
        return reply.getString("dfp");
    }

    /** Idles the main looper (where Volley answers) until the condition holds, at most 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
