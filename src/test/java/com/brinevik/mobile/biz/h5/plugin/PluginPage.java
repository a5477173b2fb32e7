package com.brinevik.mobile.biz.h5.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brinevik.mobile.biz.h5.container.BridgeHarness;
import com.brinevik.mobile.biz.h5.container.WebViewActivity;
import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A page in WebViewActivity whose bridge the tests drive (see BridgeHarness). */
final class PluginPage {

    final ActivityController<WebViewActivity> controller;
    final WebViewActivity activity;
    final WebView webView;

    PluginPage() {
        this(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.NAME_URL, "http://127.0.0.1/page.html"));
    }

    /** The page a started intent opens. */
    PluginPage(Intent intent) {
        // the store the app's start (ZjnxApp.getInstance) opens, on this test's application
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = BridgeHarness.webView(activity);
    }

    /** Sends {handlerName, data} as the page's bridge script would; the last script asked for. */
    String send(String handler, String data) {
        return BridgeHarness.send(webView, handler, data);
    }

    String lastJs() {
        idle();
        return BridgeHarness.lastUrl(webView);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
