/*
 * Opens the H5 container screen under Robolectric, whose WebView runs no JavaScript, and checks
 * its behaviour through the URLs the WebView is asked to load and the views it shows. Page
 * messages go through BridgeHarness and the container's own bridge client. Other tests drive the
 * back key, connectivity broadcasts, activity results handed to plugin listeners, the file
 * chooser, a night-mode configuration change and a start from a custom URL scheme.
 */
package com.brinevik.mobile.biz.h5.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.h5core.h5container.H5PluginResultManager;
import com.brinevik.mobile.h5core.h5container.OnH5PluginResult;
import com.brinevik.mobile.h5core.h5container.view.ScrollChangedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The H5 container screen: page, top bar, bridge, back key, offline state, results, scheme start. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Never fetched; the tests only compare the URLs the WebView was asked to load.
     */
    static final String PAGE = "http://127.0.0.1:9/app/p.html";

    /**
     * setup() takes the screen through create, start and resume.
     */
    static ActivityController<WebViewActivity> open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    static Intent page(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.NAME_URL, url);
    }

    private static TextView title(Activity a) {
        return (TextView) a.findViewById(R.id.tvTopTextTitle);
    }

    @Test
    public void opensThePageWithItsTopBarAndAConfigPluginAnswersThroughTheBridge() {
        WebViewActivity a = open(page(PAGE)).get();
        WebView wv = BridgeHarness.webView(a);

        // The first URL the screen loads is the one passed in NAME_URL.
        assertEquals(PAGE, BridgeHarness.lastUrl(wv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_top_bar).getVisibility());
        // The container installs its own bridge client, which BridgeHarness then drives.
        assertTrue(BridgeHarness.client(wv) instanceof WebViewJsbridgeClient);
        // DarkStyle is registered from res/xml/config.xml; its reply is loaded into the page
        assertEquals("javascript:cb(\"1\")", BridgeHarness.send(wv, "DarkStyle", "{\"callBack\":\"cb\"}"));
        // a handler nobody registered gets no reply
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();",
                BridgeHarness.send(wv, "noSuchHandler", "{}"));
    }

    @Test
    public void anOrdinaryLinkIsLoadedOnce() {
        WebView wv = BridgeHarness.webView(open(page(PAGE)).get());
        // true: the client has loaded the link, so the WebView does not load it again
        assertTrue(BridgeHarness.client(wv).shouldOverrideUrlLoading(wv, PAGE + "?next"));
        // Having returned true, the client loaded the link itself, so it is now the last URL.
        assertEquals(PAGE + "?next", BridgeHarness.lastUrl(wv));
    }

    @Test
    public void aScrollChangedWebViewScrollsWithNoListenerSet() {
        // Built directly on the activity with no scroll listener set; scrolling must still work.
        ScrollChangedWebView wv = new ScrollChangedWebView(open(page(PAGE)).get());
        wv.scrollTo(0, 10);
        assertEquals(10, wv.getScrollY());
    }

    @Test
    public void initPageTitleDrivesTheTopBarAndBackCallsTheLeftFunction() {
        WebViewActivity a = open(page(PAGE)).get();
        WebView wv = BridgeHarness.webView(a);

        // Right-button names and functions are split on the caret, so the second button is paired
        // with the second function, s.
        BridgeHarness.send(wv, "initPageTitle", "{\"title\":\"账户\",\"leftButton\":{\"exist\":true,\"name\":\"back\",\"func\":\"goBackJs\"},"
                + "\"rightButton\":{\"exist\":true,\"name\":\"编辑^分享\",\"func\":\"e^s\"}}");
        assertEquals("账户", title(a).getText().toString());
        TextView second = (TextView) a.findViewById(R.id.tvTopRightTwo);
        assertEquals(View.VISIBLE, second.getVisibility());
        second.performClick();
        assertEquals("javascript:s()", BridgeHarness.lastUrl(wv));
        // The left button calls the function named in leftButton.func.
        a.findViewById(R.id.llTopLeft).performClick();
        assertEquals("javascript:goBackJs()", BridgeHarness.lastUrl(wv));

        // the back key goes to the page's function too, and the page stays
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        wv.loadUrl(PAGE);
        // The key is consumed and goes to the page's left function instead of closing the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:goBackJs()", BridgeHarness.lastUrl(wv));
        assertFalse(a.isFinishing());
    }

    @Test
    public void backKeyIsSwallowedWithKeybackUseFalseStepsBackInHistoryAndClosesOtherwise() {
        // With NAME_KEYBACK_USE false, back is consumed and does nothing.
        WebViewActivity locked = open(page(PAGE).putExtra(WebViewActivity.NAME_KEYBACK_USE, false)).get();
        assertTrue(locked.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(locked.isFinishing());

        WebViewActivity free = open(page(PAGE)).get();
        WebView wv = BridgeHarness.webView(free);
        // page A, then a link to page B
        shadowOf(wv).pushEntryToHistory(PAGE);
        shadowOf(wv).pushEntryToHistory(PAGE + "?b");
        // The first press steps back from page B to page A in the WebView history.
        pressBack(free);
        assertFalse(free.isFinishing());
        assertEquals(PAGE, wv.getUrl());
        // With no earlier page in history, the next press closes the screen.
        pressBack(free);
        assertTrue(free.isFinishing());
    }

    /** The hardware back key, down then up, as the window hands it to the activity. */
    private static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void offlineHidesThePageAndReconnectRefreshesIt() {
        WebViewActivity a = open(page(PAGE)).get();
        WebView wv = BridgeHarness.webView(a);
        // The shadowed manager supplies the network states the screen checks when a connectivity
        // broadcast arrives.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Activity.CONNECTIVITY_SERVICE);

        setNetworks(cm, false);
        // The broadcast makes the screen check connectivity again; idling lets its receiver run.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the page is hidden and a reload button is shown.
        assertEquals(View.INVISIBLE, wv.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_reload).getVisibility());
        a.findViewById(R.id.btn_reload).performClick();
        // Reload while still offline only shows this toast.
        assertEquals("当前网络未连接", ShadowToast.getTextOfLatestToast());

        setNetworks(cm, true);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, wv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_reload).getVisibility());
        // On reconnect the page is refreshed through its own YT.refreshPage rather than reloaded.
        assertEquals("javascript:YT.refreshPage()", BridgeHarness.lastUrl(wv));
    }

    private static void setNetworks(ConnectivityManager cm, boolean wifi) {
        // Wi-Fi is the only network that changes; its detailed and plain states are set together.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // a device without a mobile radio
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    @Test
    public void activityResultsReachEveryPluginEvenWhenOneRemovesItself() {
        WebViewActivity a = open(page(PAGE)).get();
        final List<String> got = new ArrayList<>();
        // This listener removes itself while the result is being dispatched.
        OnH5PluginResult first = new OnH5PluginResult() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                got.add("first" + requestCode);
                H5PluginResultManager.getInstance().remove(this);
            }
        };
        OnH5PluginResult second = (requestCode, resultCode, data) -> got.add("second" + requestCode);
        H5PluginResultManager.getInstance().put(first);
        H5PluginResultManager.getInstance().put(second);
        // The manager is a singleton, so second is removed in finally to keep it out of later
        // tests; first removes itself.
        try {
            // Request code 2 makes the expected entries first2 and second2.
            a.onActivityResult(2, Activity.RESULT_OK, new Intent());
        } finally {
            H5PluginResultManager.getInstance().remove(second);
        }
        // Both listeners must get the result; their order is not checked, and the failure message
        // lists what arrived.
        assertTrue(got.toString(), got.contains("first2") && got.contains("second2"));
    }

    @Test
    public void fileChooserOpensAPickerAndHandsThePickToThePage() {
        WebViewActivity a = open(page(PAGE)).get();
        WebView wv = BridgeHarness.webView(a);
        // A holder the lambda can write to.
        final Uri[][] picked = new Uri[1][];
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        // No chooser parameters are passed; the screen still starts a picker.
        chrome.onShowFileChooser(wv, value -> picked[0] = value, null);

        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker is a system chooser wrapping a GET_CONTENT intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        // The picked URI arrives as the first element of the array passed to the page's callback.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertEquals(Uri.parse("content://f/1"), picked[0][0]);
    }

    @Test
    public void nightModeChangeRecreatesTheScreen() {
        ActivityController<WebViewActivity> c = open(page(PAGE));
        WebViewActivity before = c.get();
        Configuration night = new Configuration(before.getResources().getConfiguration());
        // Night mode on, with the normal UI type kept.
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        c.configurationChange(night);
        shadowOf(Looper.getMainLooper()).idle();
        // The old screen is destroyed and the controller now holds a new one.
        assertTrue(before.isDestroyed());
        assertNotSame(before, c.get());
    }

    @Test
    public void thirdPartySchemeOpensTheUrlOfItsParam() {
        // The param query value is URL-encoded JSON whose url field names the page to open.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("yimatong://WebViewActivity?param=" + Uri.encode("{\"url\":\"" + PAGE + "?q=1\"}")));
        // the manifest's filter takes the scheme
        assertEquals(WebViewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // The screen takes the url out of param and loads it with its own query kept.
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(PAGE + "?q=1", BridgeHarness.lastUrl(BridgeHarness.webView(a)));
    }
}
