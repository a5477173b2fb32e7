/*
 * Exercises ZjnxSdk page starts under Robolectric against a local BankServer. setUp initialises
 * ZjnxApp in debug, points the SDK at the server's base URL and the service base at its /svc path,
 * and empties TIMELOCK so server time has to be fetched again. Most tests read the intent that an
 * activity or the application started and check its URL extra: relative pages resolve against the
 * SDK base or the service base, and absolute URLs pass through unchanged. Others cover the
 * broadcast routes to pages, the bottom network mask with its header bridge calls, and the device
 * ID when its file cannot be written.
 */
package com.brinevik.mbank.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinevik.mbank.sdk.receiver.JumpWebViewReceiver;
import com.brinevik.mbank.sdk.service.ThirdUrlService;
import com.brinevik.mbank.sdk.util.DeviceUtil;
import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.container.BridgeHarness;
import com.brinevik.mobile.biz.h5.container.WebViewActivity;
import com.brinevik.mobile.biz.h5.plugin.DevicePluginsTest;
import com.brinevik.mobile.biz.h5.container.WebViewNetworkActivity;
import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;
import com.brinevik.mobile.network.NetTestSupport;
import com.brinevik.mobile.network.ServiceUrlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import bankserver.BankServer;

/** The SDK's page starts against the bank-server stand-in, bootstrapped by ZjnxApp.init. */
@RunWith(RobolectricTestRunner.class)
public class ZjnxSdkTest {

    private BankServer server;
    private Application app;
    /**
     * The shared instance from getInstance; setUp configures it again before each test.
     */
    private final ZjnxSdk sdk = ZjnxSdk.getInstance();

    @Before
    public void setUp() throws Exception {
        server = BankServer.startDefault(0, null);
        app = RuntimeEnvironment.getApplication();
        ZjnxApp zjnx = ZjnxApp.getInstance(app);
        zjnx.setDebug(true);
        zjnx.init();
        sdk.settingConfig(server.url());
        ServiceUrlManager.setServiceBaseUrl(server.url() + "/svc");
        // An empty TIMELOCK means no server time yet, and the first test checks it is filled after
        // a page start.
        ZjnxApp.TIMELOCK = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for either an activity start or a toast, because a failed time fetch shows a toast
     * instead of a page. In that case the result is null.
     */
    private static Intent nextStarted(Activity activity) {
        NetTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowToast.getLatestToast() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startH5PageTakesTheServerTimeThenOpensTheResolvedPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The start first fetches server time, then resolves the path on the SDK base. For
        // example, app/p.html?x=1 becomes server.url() + /app/p.html?x=1, and x=1 is kept as the
        // URL parameter.
        sdk.startH5Page(activity, "app/p.html?x=1");

        Intent next = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url() + "/app/p.html?x=1", next.getStringExtra("URL"));
        assertFalse(ZjnxApp.TIMELOCK.isEmpty());
        assertEquals("x=1", sdk.getUrlParameter());

        // an absolute URL is kept as it is
        sdk.startH5Page(activity, "http://127.0.0.1:9/q.html");
        assertEquals("http://127.0.0.1:9/q.html", nextStarted(activity).getStringExtra("URL"));
    }

    @Test
    public void startH5PageWithAFailingServerGivesTheToastAndNoPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server's next reply is a 500, so the time fetch fails.
        server.failNext(500);
        sdk.startH5Page(activity, "app/p.html");

        assertNull(nextStarted(activity));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("服务器时间获取失败"));
    }

    @Test
    public void startTargetH5PageResolvesOnTheServiceBaseAndStartsFromAnyContext() {
        // Starting from the application rather than an activity requires FLAG_ACTIVITY_NEW_TASK,
        // and the relative path resolves on the /svc base.
        sdk.startTargetH5Page(app, "t.html");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(server.url() + "/svc/t.html", next.getStringExtra("URL"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        sdk.startTargetH5Page(app, "https://third.example/x.html");
        assertEquals("https://third.example/x.html", shadowOf(app).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void jumpReceiverOpensWebVCJumpAndPayResultPages() {
        // These two stored values are appended to the payResult return URL as appId and prodId.
        SharedPreferenceUtil.setInfoToShared("appId", "A");
        SharedPreferenceUtil.setInfoToShared("payId", "B");
        // the plugins send explicit broadcasts, which reach the receiver the manifest declares
        app.sendBroadcast(new Intent(app, JumpWebViewReceiver.class).putExtra("tag", "payResult")
                .putExtra("url", "{\"data\":\"{\\\"returnUrl\\\":\\\"http://127.0.0.1:9/r?x=1\\\"}\"}"));
        // Idling runs the receiver, which starts the page read below.
        shadowOf(Looper.getMainLooper()).idle();
        // The returnUrl inside the nested JSON already carries ?x=1, so the two values follow with
        // &.
        assertEquals("http://127.0.0.1:9/r?x=1&appId=A&prodId=B", shadowOf(app).getNextStartedActivity().getStringExtra("URL"));

        // the local route of ThirdUrlService
        Robolectric.buildService(ThirdUrlService.class).create();
        // A webVCJump tag resolves the path on the /svc base and keeps y=2 as the URL parameter.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("JumpWebView")
                .putExtra("tag", "webVCJump").putExtra("url", "j.html?y=2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url() + "/svc/j.html?y=2", shadowOf(app).getNextStartedActivity().getStringExtra("URL"));
        assertEquals("y=2", sdk.getUrlParameter());
    }

    @Test
    public void openNetWorkMaskOpensTheBottomWindowWithItsHeader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The 0.5 passed here reappears below as the window's share of the screen height, and 标题
        // as the header title.
        sdk.openNetWorkMask(activity, "m.html?k=v", 0, 1, "标题", "back", "cb", 1, 0.5);
        Intent next = nextStarted(activity);
        assertEquals(WebViewNetworkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url() + "/m.html?k=v", next.getStringExtra("URL"));
        // The query is also saved under parameter in shared preferences, and the htmlParam call
        // below hands it back to the page.
        assertEquals("k=v", SharedPreferenceUtil.getInfoFromShared("parameter"));

        WebViewNetworkActivity mask = Robolectric.buildActivity(WebViewNetworkActivity.class, next).setup().get();
        int screen = mask.getResources().getDisplayMetrics().heightPixels;
        // Height is half the screen, within 2 pixels for rounding; for example, 800 px gives 400.
        assertEquals((int) (screen * 0.5), mask.getWindow().getAttributes().height, 2);
        assertEquals(Gravity.BOTTOM, mask.getWindow().getAttributes().gravity);
        assertEquals("标题", ((TextView) mask.findViewById(R.id.tvTopTextTitle)).getText().toString());
        assertEquals(View.VISIBLE, mask.findViewById(R.id.iv_TopTitle).getVisibility());

        // the page drives the header through its own handler
        WebView wv = BridgeHarness.webView(mask);
        // send returns the JavaScript URL the handler loads, which passes the saved parameter to
        // callback h.
        assertEquals("javascript:h(\"k=v\")", BridgeHarness.send(wv, "htmlParam", "{\"CallBack\":\"h\"}"));
        // ShowLogo 0 hides the logo, and BouncedCallBack names the function the left header button
        // calls.
        BridgeHarness.send(wv, "reloadNetworkMaskHeader", "{\"Title\":\"新标题\",\"Flag\":\"关闭\",\"ShowLogo\":0,\"BouncedCallBack\":\"bk\"}");
        assertEquals("新标题", ((TextView) mask.findViewById(R.id.tvTopTextTitle)).getText().toString());
        assertEquals("关闭", ((TextView) mask.findViewById(R.id.tvTopLeft)).getText().toString());
        assertEquals(View.GONE, mask.findViewById(R.id.iv_TopTitle).getVisibility());
        // The click makes the page run bk, the callback just set.
        mask.findViewById(R.id.llTopLeft).performClick();
        assertEquals("javascript:bk()", BridgeHarness.lastUrl(wv));
    }

    @Test
    public void deviceIdComesBackWhenItsFileCannotBeWritten() throws Exception {
        // With the permission granted, writing the ID file is actually attempted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the preference makes a fresh ID be created.
        app.getSharedPreferences("YT_DEVICE.SP", 0).edit().clear().commit();
        // The ID folder is blocked, so the file write fails.
        DevicePluginsTest.blockIdFolder(DeviceUtil.class, app);

        String id = DeviceUtil.getDeviceUUID(app);
        assertFalse(id.isEmpty());
        // The ID is still kept in preferences under YT_DEVICE_SID even though the file could not
        // be written.
        assertEquals(id, app.getSharedPreferences("YT_DEVICE.SP", 0).getString("YT_DEVICE_SID", ""));
    }
}
