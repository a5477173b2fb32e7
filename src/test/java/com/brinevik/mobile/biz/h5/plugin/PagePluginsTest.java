/*
 * Drives bridge handlers of a WebViewActivity page through PluginPage and checks what each one
 * leaves behind: the callback script it returns, whether the activity finishes, values held in
 * ZjnxSdk and PayResultCache, broadcasts to JumpWebViewReceiver, and top-bar views. Each test
 * starts from the fresh page that open() builds. For handlers that navigate, the test replays the
 * last recorded broadcast into a new JumpWebViewReceiver and then reads the activity the
 * application was asked to start. The webVCJump test shows that some state outlives a page,
 * because a second page reads values the first page's jump stored.
 */
package com.brinevik.mobile.biz.h5.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.brinevik.mbank.sdk.ZjnxSdk;
import com.brinevik.mbank.sdk.cache.PayResultCache;
import com.brinevik.mbank.sdk.receiver.JumpWebViewReceiver;
import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.container.BridgeHarness;
import com.brinevik.mobile.biz.h5.container.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Handlers that store, pass on or navigate, sent from a page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class PagePluginsTest {

    /**
     * The shadow of this application records the broadcasts and started activities that
     * lastBroadcast and the jump tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt before each test, so a finished activity or an earlier last script never carries
     * over between tests.
     */
    private PluginPage page;

    @Before
    public void open() {
        page = new PluginPage();
    }

    @Test
    public void gotoBackAndHideNetworkMaskCloseThePage() {
        page.send("gotoBack", "{}");
        assertTrue(page.activity.isFinishing());
        // A second page is needed because the first page has already finished after gotoBack.
        PluginPage mask = new PluginPage();
        mask.send("hideNetworkMask", "{}");
        assertTrue(mask.activity.isFinishing());
    }

    @Test
    public void welcomeViewFlagIsNoUntilSet() {
        // Each handler reads its callback under its own key spelling (GetWelcomeViewCallBack,
        // callback, callBack, CallBack), so every payload uses the exact key that handler expects.
        // Until setWelcomeViewFlag runs, the flag reads NO.
        assertEquals("javascript:w(\"NO\")", page.send("getWelcomeViewFlag", "{\"GetWelcomeViewCallBack\":\"w\"}"));
        page.send("setWelcomeViewFlag", "{}");
        assertEquals("javascript:w(\"YES\")", page.send("getWelcomeViewFlag", "{\"GetWelcomeViewCallBack\":\"w\"}"));
    }

    @Test
    public void sessionValuesComeBackFromBothCaches() {
        // Both writes use key "k", one without cacheType and one with cacheType 1. The two reads
        // show that each cache keeps its own value and neither write overwrites the other.
        page.send("setSession", "{\"SESS_KEY\":\"k\",\"SESS_DATA\":\"内存\"}");
        page.send("setSession", "{\"SESS_KEY\":\"k\",\"SESS_DATA\":\"磁盘\",\"cacheType\":\"1\"}");
        assertEquals("javascript:cb(\"内存\")", page.send("getSession", "{\"callback\":\"cb\",\"SESS_KEY\":\"k\"}"));
        assertEquals("javascript:cb(\"磁盘\")", page.send("getSession", "{\"callback\":\"cb\",\"SESS_KEY\":\"k\",\"cacheType\":\"1\"}"));
    }

    @Test
    public void saveStatusReadsWhatWasWritten() {
        // The write names no callback; only the read names "callBack" and gets the stored value
        // "2" back.
        page.send("saveStatus", "{\"option\":\"write\",\"key\":\"step\",\"value\":\"2\"}");
        assertEquals("javascript:cb(\"2\")", page.send("saveStatus", "{\"option\":\"read\",\"key\":\"step\",\"callBack\":\"cb\"}"));
    }

    @Test
    public void webVcJumpThirdPathOpensTheTargetAndDatabackH5HandsOverItsParams() {
        // With isThird true, the page finishes and sends a broadcast tagged webVCJump instead of
        // opening the target itself. The receiver then starts WebViewActivity and stores the part
        // of WebURL after '?', so "a.html?x=1" gives "x=1".
        page.send("webVCJump", "{\"isThird\":\"true\",\"WebURL\":\"a.html?x=1\",\"params\":\"p\",\"HiddenNetworkMask\":\"true\"}");
        assertTrue(page.activity.isFinishing());
        Intent broadcast = lastBroadcast();
        assertEquals(JumpWebViewReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("webVCJump", broadcast.getStringExtra("tag"));
        // The receiver is run by hand because the shadow application only records broadcasts and
        // does not deliver them.
        new JumpWebViewReceiver().onReceive(app, broadcast);
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("x=1", ZjnxSdk.getInstance().getUrlParameter());

        // The next page reads what the jump left: htmlParam answers with the stored query.
        // databackH5 answers "p" once and "null" on the second call, so the params are handed over
        // a single time.
        PluginPage next = new PluginPage();
        assertEquals("javascript:h(\"x=1\")", next.send("htmlParam", "{\"CallBack\":\"h\"}"));
        assertEquals("javascript:d(\"p\")", next.send("databackH5", "{\"callBack\":\"d\"}"));
        assertEquals("javascript:d(\"null\")", next.send("databackH5", "{\"callBack\":\"d\"}"));
    }

    @Test
    public void payResultCachesTheResultAndOpensTheReturnPage() {
        // The payload holds a JSON string under data whose returnUrl decides the page to open. The
        // cache keeps the whole payload exactly as it was sent.
        String data = "{\"data\":\"{\\\"returnUrl\\\":\\\"r.html?a=1\\\"}\"}";
        page.send("payResult", data);
        assertEquals(data, PayResultCache.getLastPayResultCache().getData());
        assertTrue(page.activity.isFinishing());
        Intent broadcast = lastBroadcast();
        assertEquals("payResult", broadcast.getStringExtra("tag"));
        new JumpWebViewReceiver().onReceive(app, broadcast);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The opened URL is the returnUrl with "&appId=" added after its existing query. The
        // message argument prints the URL if the check fails.
        assertTrue(opened.getStringExtra("URL"), opened.getStringExtra("URL").contains("r.html?a=1&appId="));
    }

    @Test
    public void ocrResultOpensThePageOfItsTag() {
        // The tag carries the full URL that the OCR result should open.
        String url = "http://127.0.0.1/ocr.html?n=1";
        page.send("OcrResult", "{\"tag\":\"" + url + "\"}");
        new JumpWebViewReceiver().onReceive(app, lastBroadcast());
        // A page is built from the started intent, so the opened screen runs as a real activity.
        // It loads the tag exactly as given, and its htmlParam answers with that URL's query, n=1.
        PluginPage ocr = new PluginPage(shadowOf(app).getNextStartedActivity());
        assertEquals(url, BridgeHarness.lastUrl(ocr.webView));
        assertEquals("javascript:h(\"n=1\")", ocr.send("htmlParam", "{\"CallBack\":\"h\"}"));
    }

    @Test
    public void navBarTypeHidesAndShowsTheTopBar() {
        // The view is looked up once, so both checks below see the same instance being hidden and
        // then shown.
        View topBar = page.activity.findViewById(R.id.layout_top_bar);
        page.send("navBarType", "{\"type\":\"hide\"}");
        assertEquals(View.GONE, topBar.getVisibility());
        page.send("navBarType", "{\"type\":\"show\"}");
        assertEquals(View.VISIBLE, topBar.getVisibility());
    }

    @Test
    public void initPageTitleRightButtonWithoutFuncDoesNothing() {
        // The button name carries a '^' between two labels with a single func. Clicking
        // tvTopRightOne runs e(), while clicking tvTopRightTwo loads nothing.
        page.send("initPageTitle", "{\"title\":\"T\",\"rightButton\":{\"exist\":true,\"name\":\"编辑^分享\",\"func\":\"e\"}}");
        // The script loaded before the click is kept, so the test can show that the second right
        // button loads no new script.
        String before = page.lastJs();
        page.activity.findViewById(R.id.tvTopRightTwo).performClick();
        assertEquals(before, page.lastJs());
        page.activity.findViewById(R.id.tvTopRightOne).performClick();
        assertEquals("javascript:e()", page.lastJs());
    }

    private Intent lastBroadcast() {
        // Broadcasts are recorded in send order, so the last one is the one the handler just sent.
        // With none recorded, get(-1) throws.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
