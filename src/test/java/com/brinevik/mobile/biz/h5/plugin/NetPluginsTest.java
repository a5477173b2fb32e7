/*
 * Runs the handlers that reach the server over HTTP against a BankServer started before each test
 * and stopped after it. setUp points the SDK and the service base URL at that server and resets
 * the clients' static settings, so results do not depend on what earlier tests left in these
 * singletons. Replies arrive asynchronously, so tests wait with await until the page's last script
 * starts with the success or failure callback, and they count server.gateway calls for biz/echo.do
 * to tell whether a request was actually sent.
 */
package com.brinevik.mobile.biz.h5.plugin;

import static com.brinevik.mobile.network.NetTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.brinevik.mbank.sdk.ZjnxApp;
import com.brinevik.mbank.sdk.ZjnxSdk;
import com.brinevik.mbank.sdk.ipv6test.APPRestIpv6Client;
import com.brinevik.mobile.biz.h5.container.WebViewActivity;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.network.http.APPRestClient;
import com.brinevik.mobile.network.http.HandshakeManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bankserver.BankServer;

/** Handlers that ask the bank's server (the stand-in on 127.0.0.1), sent from a page. */
@RunWith(RobolectricTestRunner.class)
public class NetPluginsTest {

    private BankServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so each test's gateway call records start out empty.
        server = BankServer.startDefault(0, null);
        ZjnxApp.getInstance(app).init();
        ZjnxSdk.getInstance().settingConfig(server.url() + "/");
        ServiceUrlManager.setServiceBaseUrl(server.url() + "/");
        ZjnxApp.TIMELOCK = "";
        // the biz client (getNativeCache) as a fresh process has it, whatever other tests set
        APPRestClient.setEncryptionAlgorithm(APPRestClient.ENCRYPTION_ALGORITHM_V1);
        APPRestClient.setHeadParamsInitListener(null);
        APPRestClient.setGatewayInfo(null, new String[]{"login/userLogin.do"}, new String[]{"common/connect.do"}, true);
        APPRestClient.cleanGatewayLoginSid();
        HandshakeManager.clearHandshakeInfo();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postWithoutServerTimeToastsAndSendsNothing() {
        // No server time has been fetched in this test, so post must stop with a toast before any
        // request goes out.
        new PluginPage().send("post", postData("{\"AMT\":\"1\"}"));
        assertEquals("获取服务器时间失败,请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(server.gateway.calls("biz/echo.do").isEmpty());
    }

    @Test
    public void webVcJumpOpensThePageWithServerTimeAndPostThereAnswersTheServersReply() throws Exception {
        PluginPage opener = new PluginPage();
        opener.send("webVCJump", "{\"isThird\":\"false\",\"WebURL\":\"app/p.html?y=2\",\"params\":\"p\"}");
        // The page is opened only after work done off the test's thread, so the test waits until
        // an activity has been started.
        await(() -> shadowOf(opener.activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(opener.activity).getNextStartedActivity();
        String url = opened.getStringExtra(WebViewActivity.NAME_URL);
        // The relative WebURL must come back prefixed with the server's URL.
        assertTrue(url, url.startsWith(server.url()) && url.endsWith("/app/p.html?y=2"));
        // The query part of WebURL is kept by the SDK as its URL parameter.
        assertEquals("y=2", ZjnxSdk.getInstance().getUrlParameter());

        // A page hosting the opened intent, so its post runs after webVCJump has already fetched
        // the server time.
        PluginPage page = new PluginPage(opened);
        // under SM_V1 the body goes encrypted and the answer is read with the request's key
        APPRestIpv6Client.setEncryptionAlgorithm(APPRestIpv6Client.ENCRYPTION_ALGORITHM_V1);
        page.send("post", postData("{\"AMT\":\"1\"}"));
        await(() -> page.lastJs().startsWith("javascript:ok(") || page.lastJs().startsWith("javascript:ko("));
        JSONObject reply = DevicePluginsTest.reply(page.lastJs(), "ok");
        // The server returns the posted params under ECHO, so AMT comes back as "1".
        assertEquals(reply.toString(), "1", reply.getJSONObject("ECHO").getString("AMT"));
        // A key recorded on the call shows the body was sent encrypted with a request key.
        assertNotNull(server.gateway.calls("biz/echo.do").get(0).key);
    }

    @Test
    public void getNativeCacheServesASecondCallWithTheSameVersionFromTheCache() throws Exception {
        PluginPage page = new PluginPage();
        // Both cache types must serve a repeated request from the cache.
        for (String cacheType : new String[]{"0", "1"}) {
            String url = server.url() + "/biz/echo.do?c=" + cacheType;
            // params is itself a JSON string inside the request, hence the doubled escapes.
            String data = "{\"version\":\"3\",\"cacheType\":\"" + cacheType + "\",\"url\":\"" + url
                    + "\",\"params\":\"{\\\"Q\\\":\\\"" + cacheType + "\\\"}\",\"success\":\"ok\",\"failure\":\"ko\"}";
            int before = server.gateway.calls("biz/echo.do").size();
            page.send("getNativeCache", data);
            await(() -> page.lastJs().startsWith("javascript:ok(") || page.lastJs().startsWith("javascript:ko("));
            JSONObject fresh = DevicePluginsTest.reply(page.lastJs(), "ok");
            assertEquals(fresh.toString(), cacheType, fresh.optJSONObject("ECHO") == null ? null : fresh.getJSONObject("ECHO").getString("Q"));
            // The first request with this version must reach the server exactly once.
            assertEquals(before + 1, server.gateway.calls("biz/echo.do").size());

            // the same version again: the stored answer, as the fresh one (a JS object), no request
            String cached = page.send("getNativeCache", data);
            // The cached answer comes back in the script that send returns, so no waiting is
            // needed.
            assertEquals("javascript:ok(" + fresh + ")", cached);
            assertEquals(before + 1, server.gateway.calls("biz/echo.do").size());
        }
    }

    private String postData(String params) {
        // JSONObject.quote sends params as a JSON string, not an object: {"AMT":"1"} goes out as
        // "{\"AMT\":\"1\"}".
        return "{\"url\":\"" + server.url() + "/biz/echo.do\",\"params\":" + JSONObject.quote(params)
                + ",\"success\":\"ok\",\"failure\":\"ko\"}";
    }
}
