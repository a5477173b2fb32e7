/*
 * Drives the FRMS singleton under Robolectric against a local BankServer, judging fingerprint and
 * device-token requests by what reaches an Outcomes recorder. Each test starts with no context, an
 * idle request state and a token URL on the server's f1 path. The fingerprint path loads the asset
 * page, which DfpPage can play; the token path posts to f1. Cached values are planted in, or read
 * back from, the SDK's shared-preferences file.
 */
package cn.com.dorrario.dfp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import bankserver.BankServer;
import cn.com.dorrario.dfp.android.generator.Validator;
import cn.com.dorrario.dfp.android.obj.customer.DFPCallback;
import cn.com.dorrario.dfp.android.obj.customer.TokenCallback;
import cn.com.dorrario.dfp.android.utilities.DfpConfig;
import cn.com.dorrario.dfp.android.webview.RequestState;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The fingerprint (BS) and token (TX) requests against the local fingerprint service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DfpPage.LastWebView.class)
public class FrmsTest {

    /** Records each outcome of both callback kinds. */
    static class Outcomes implements DFPCallback, TokenCallback {
        /**
         * Both callback kinds write the same ok:/fail: prefixes, so one list shows the order of
         * every outcome.
         */
        final List<String> got = new ArrayList<>();

        public void onSuccess(String s) { got.add("ok:" + s); }
        public void onFailed(String s) { got.add("fail:" + s); }
        public void onTokenSuccess(String s) { got.add("ok:" + s); }
        public void onTokenFailed(String s) { got.add("fail:" + s); }
    }

    private Application app;
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BankServer.startDefault(0, null);
        // FRMS is process-wide, so its context is nulled by reflection to undo any startup from an
        // earlier test.
        setField(FRMS.instance(), "mContext", null);
        // The static idle flag is reset too; otherwise a request left pending by another test
        // would make this one fail as on wait.
        RequestState.idle = true;
        DfpPage.LastWebView.last = null;
        FRMS.instance().setTokenUrl(server.url() + "/f1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestsWaitForStartupAndRunOneAtATime() {
        Outcomes out = new Outcomes();
        FRMS.instance().getFingerPrint(5000, out);
        FRMS.instance().getDeviceToken(5000, out);
        // Before startup, both request kinds fail at once through their callbacks instead of
        // throwing.
        assertEquals("[fail:mContext is null, fail:mContext is null]", out.got.toString());

        FRMS.instance().startup(app);
        out.got.clear();
        FRMS.instance().getFingerPrint(5000, out);
        // Idling the main looper lets the first request load the asset page. Nothing plays the
        // page, so that request stays pending and the second one is refused.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/dfp/test.html", shadowOf(DfpPage.LastWebView.last).getLastLoadedUrl());
        FRMS.instance().getFingerPrint(5000, out);
        assertEquals("[fail:Request on wait]", out.got.toString());
    }

    @Test
    public void cacheAgeIsTheStoredTimeNotTheExpiry() {
        FRMS.instance().startup(app);
        long now = System.currentTimeMillis();
        Outcomes out = new Outcomes();
        // The cached value is #-separated fields with the expiry second and the stored time
        // fourth. Stored now, D1 is served from the cache without a page load.
        prefs().edit().putString("FINGERPRINT", "D1#3600#U1#" + now + "#4.3.3").commit();
        FRMS.instance().getFingerPrint(5000, out);
        assertEquals("[ok:D1]", out.got.toString());

        // stored two days ago: not served, even with a far expiry
        prefs().edit().putString("FINGERPRINT", "D2#" + (now + 86400000L) + "#U1#" + (now - 2 * 86400000L) + "#4.3.3").commit();
        out.got.clear();
        // A 200 ms timeout with the looper advanced 300 ms times the request out, because the
        // two-day-old entry is skipped and nothing plays the page. The state is idle afterwards.
        FRMS.instance().getFingerPrint(200, out);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("[fail:time out]", out.got.toString());
        assertTrue(RequestState.idle);
    }

    @Test
    public void tokenRequestIsTheDeviceFactsAsJsonAndTheSyncFormServesTheCache() throws Exception {
        FRMS.instance().startup(app);
        // Clearing the preferences forces a network request instead of a cached token.
        prefs().edit().clear().commit();
        Outcomes out = new Outcomes();
        FRMS.instance().getDeviceToken(5000, out);
        DfpPage.await(() -> !out.got.isEmpty());
        String token = out.got.get(0).substring(3);
        // substring(3) drops the ok: prefix, leaving a 32-character token.
        assertTrue(out.got.toString(), out.got.get(0).startsWith("ok:") && token.length() == 32);
        // The token is cached with a # and further fields after it.
        assertTrue(prefs().getString("TokenID", "").startsWith(token + "#"));
        BankServer.Request sent = server.requests("f1").get(0);
        assertEquals("application/json;", sent.header("Content-Type"));
        assertEquals("AND", new JSONObject(sent.text()).getString("platform"));

        // The synchronous form answers from that cache, which is why the server still shows
        // exactly one f1 request.
        assertEquals(token, FRMS.instance().getDeviceToken());
        assertEquals(1, server.requests("f1").size());
    }

    @Test
    public void tokenFailuresNameTheirCause() throws Exception {
        FRMS.instance().startup(app);
        // Each case clears the cache and sets up one failure. The failure text then names an HTTP
        // status, a retCode, or the status from the reply header.
        assertEquals("fail:503", token(() -> server.failNext(503)));
        // A null platform gives retCode 2. platform is static, so it is restored right after.
        assertEquals("fail:retCode：2", token(() -> DfpConfig.platform = null));
        DfpConfig.platform = "AND";
        assertEquals("fail:status：3", token(() -> server.register("f1",
                r -> BankServer.Reply.json("{\"rsp_header\":{\"status\":3},\"rsp_body\":{}}"))));
    }

    @Test
    public void isRecentTakesOnlyTheLastFifteenMinutes() {
        long now = System.currentTimeMillis();
        // One minute ago counts as recent and three days ago does not, bracketing the
        // fifteen-minute window.
        assertTrue(Validator.isRecent(String.valueOf(now - 60000L)));
        assertFalse(Validator.isRecent(String.valueOf(now - 3 * 86400000L)));
    }

    private String token(Runnable before) throws Exception {
        prefs().edit().clear().commit();
        before.run();
        Outcomes out = new Outcomes();
        FRMS.instance().getDeviceToken(5000, out);
        DfpPage.await(() -> !out.got.isEmpty());
        return out.got.get(0);
    }

    private android.content.SharedPreferences prefs() {
        // The SDK's preferences file, where the FINGERPRINT and TokenID entries are kept.
        return app.getSharedPreferences("9eb50bc4924533ef", Context.MODE_PRIVATE);
    }

    /**
     * Reads the declared field of the exact runtime class, so an inherited field would not be
     * found.
     */
    private static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
