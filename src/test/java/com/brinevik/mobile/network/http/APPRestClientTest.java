/*
 * Drives APPRestClient against a local BankServer and its Gateway, which records each call's key,
 * session, head and request. setUp resets the client's static state so each test starts on SM_V1
 * with no session, handshake or time offset. The tests cover the three encryption modes and
 * SM_V2's shared handshake, sessions and cookies, and captcha and time sync. They also check the
 * failure codes for typed and JS handlers and that app update goes through the configured SSL
 * socket factory.
 */
package com.brinevik.mobile.network.http;

import static com.brinevik.mobile.network.NetTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.network.SysDateManager;
import com.brinevik.mobile.network.event.RespEvent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import bankserver.BankServer;
import bankserver.Gateway;
import okhttp3.Cookie;

@RunWith(RobolectricTestRunner.class)
public class APPRestClientTest {

    private BankServer server;
    private Gateway gateway;
    private String base;

    /** What one typed handler got: "ok" with the body, or the failure code and text. */
    static class Result {
        /**
         * Volatile because a callback thread sets it and the polling thread reads it; writing done
         * last also publishes the other fields.
         */
        volatile boolean done;
        String code;
        String msg;
        String body;
    }

    @Before
    public void setUp() throws Exception {
        server = BankServer.startDefault(0, null);
        gateway = server.gateway;
        base = server.url();
        // APPRestClient and HandshakeManager keep their settings in static state, so every test
        // resets them here.
        ServiceUrlManager.setServiceBaseUrl(base);
        APPRestClient.setEncryptionAlgorithm(APPRestClient.ENCRYPTION_ALGORITHM_V1);
        APPRestClient.setHeadParamsInitListener(null);
        APPRestClient.setGatewayInfo(null, new String[]{"login/userLogin.do"}, new String[]{"common/connect.do"}, true);
        APPRestClient.cleanGatewayLoginSid();
        APPRestClient.saveGatewaySid(null, null);
        HandshakeManager.clearHandshakeInfo();
        SysDateManager.H_TIME_OFFSET = "0";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns without waiting, so several calls can be in flight at once.
     */
    private Result post(String url, String content) {
        final Result r = new Result();
        APPRestClient.post(url, content, new APPResponseHandler<Object>() {
            @Override
            public void onSuccess(Object data) {
                r.code = "ok";
                // getResponseString gives the raw reply body, which the tests parse as JSON.
                r.body = getResponseString();
                r.done = true;
            }

            @Override
            public void onFailure(String errorCode, String message) {
                r.code = errorCode;
                r.msg = message;
                r.done = true;
            }
        }, null);
        return r;
    }

    private Result postAndWait(String url, String content) {
        Result r = post(url, content);
        await(() -> r.done);
        return r;
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    @Test
    public void postUnderV1NullAndV2() {
        // SM_V1 (the default): a per-request key the server reads with its SM2 key
        Result r = postAndWait(base + "/biz/echo.do", "{\"k\":\"v\"}");
        assertEquals("ok", r.code);
        assertEquals("v", json(r.body).getAsJsonObject("ECHO").get("k").getAsString());
        // Under SM_V1 the gateway recovers a per-request key from the call.
        assertNotNull(gateway.calls("biz/echo.do").get(0).key);

        APPRestClient.setEncryptionAlgorithm(APPRestClient.ENCRYPTION_ALGORITHM_NULL);
        r = postAndWait(base + "/biz/echo.do", "{\"k\":\"plain\"}");
        assertEquals("plain", json(r.body).getAsJsonObject("ECHO").get("k").getAsString());
        // Index 1 is the second echo call, made with no encryption, so the gateway sees no key.
        assertNull(gateway.calls("biz/echo.do").get(1).key);

        // SM_V2: calls made before the handshake wait for it; one handshake serves both
        APPRestClient.setEncryptionAlgorithm(APPRestClient.ENCRYPTION_ALGORITHM_V2);
        Result a = post(base + "/biz/echo.do", "{\"n\":1}");
        Result b = post(base + "/biz/echo.do", "{\"n\":2}");
        await(() -> a.done && b.done);
        // Both calls succeed though they were sent before any handshake existed.
        assertEquals("ok", a.code);
        assertEquals("2", json(b.body).getAsJsonObject("ECHO").get("n").getAsString());
        // One handshake request shows the two calls waited on the same handshake instead of each
        // starting one.
        assertEquals(1, server.requests("common/handshake.do").size());
        String key = HandshakeManager.getHandshakeRandomKey();
        // Calls 2 and 3 are a and b; the later one uses the handshake's random key.
        assertEquals(key, gateway.calls("biz/echo.do").get(3).key);
        // The SM_V2 wire text starts with the handshake token and a dot, then the encrypted body.
        assertTrue(gateway.calls("biz/echo.do").get(3).request.text().startsWith(HandshakeManager.getmToken() + "."));

        // the server lost the token: that call fails, the next one handshakes again
        gateway.expireTokens();
        // The first call after expiry fails with the gateway's code; the client then drops its
        // handshake, so the next call handshakes again and the count reaches two.
        assertEquals("security.sercret.empty", postAndWait(base + "/biz/echo.do", "{}").code);
        assertEquals("ok", postAndWait(base + "/biz/echo.do", "{}").code);
        assertEquals(2, server.requests("common/handshake.do").size());
    }

    @Test
    public void sessionsCookiesCaptchaAndServerTime() {
        // The listener builds the head on each call, so an offset changed later by syncDate is
        // sent from then on.
        APPRestClient.setHeadParamsInitListener(() -> {
            Map<String, Object> head = new HashMap<>();
            head.put("H_TIME", String.valueOf(System.currentTimeMillis()));
            head.put("H_TIME_OFFSET", SysDateManager.H_TIME_OFFSET);
            head.put("H_NONCE", UUID.randomUUID().toString());
            return head;
        });
        final List<String> finished = new ArrayList<>();
        // The callback records ok and code joined, so a success with code 1 reads "true1".
        APPRestClient.createSessionPost(null, base + "/common/connect.do", (ok, code, msg) -> finished.add(ok + code));
        await(() -> !finished.isEmpty());
        assertEquals("true1", finished.get(0));
        String sid = gateway.calls("common/connect.do").get(0).session.sid;
        assertEquals(sid, APPRestClient.getGatewaySid());

        postAndWait(base + "/biz/echo.do", "{}");
        // The saved session id goes out in the H_UPS_SID head field.
        assertEquals(sid, gateway.calls("biz/echo.do").get(0).head.get("H_UPS_SID").getAsString());

        // a session of another channel is kept apart from the default one
        APPRestClient.createSessionPost("2000", base + "/common/connect.do", (ok, code, msg) -> finished.add(ok + code));
        await(() -> finished.size() == 2);
        String sid2 = gateway.calls("common/connect.do").get(1).session.sid;
        assertEquals(sid2, APPRestClient.getGatewaySid("2000"));
        assertEquals(sid, APPRestClient.getGatewaySid());

        // the cookies the WebView is given
        boolean hasSessionCookie = false;
        for (Cookie c : APPRestClient.getCookies()) {
            // The session created above must be among the cookies handed to the WebView.
            hasSessionCookie |= c.name().equals("JSESSIONID");
        }
        assertTrue(hasSessionCookie);

        final Bitmap[] captcha = new Bitmap[1];
        APPRestClient.downloadCheckCode(base + "/common/captcha.do", new APPRestClient.CheckCodeDownLoadCallback() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                captcha[0] = bitmap;
            }

            @Override
            public void onFailure(String url, int code, String msg) {
            }
        });
        await(() -> captcha[0] != null);

        // The gateway's clock runs 5000 ms ahead of the device.
        gateway.clockOffset = 5000;
        final Boolean[] synced = new Boolean[1];
        SysDateManager.getInstance().syncDate(success -> synced[0] = success);
        await(() -> synced[0] != null);
        assertTrue(synced[0]);
        // The derived offset must be within one second of 5000, allowing for request time.
        assertTrue(Math.abs(Long.parseLong(SysDateManager.H_TIME_OFFSET) - 5000) < 1000);
        // the gateway accepts the device time corrected by the offset
        assertEquals("ok", postAndWait(base + "/biz/echo.do", "{}").code);
    }

    /**
     * Filled by the EventBus subscriber below, which is registered only around the "005" call.
     */
    private final List<RespEvent> events = new ArrayList<>();

    @Subscribe
    public void onRespEvent(RespEvent e) {
        events.add(e);
    }

    @Test
    public void failuresGiveCodeAndText() {
        APPRestClient.setEncryptionAlgorithm(APPRestClient.ENCRYPTION_ALGORITHM_NULL);
        // failNext makes the gateway answer the next call with this status and message.
        gateway.failNext("E01", "业务失败");
        Result r = postAndWait(base + "/biz/echo.do", "{}");
        assertEquals("E01", r.code);
        assertEquals("业务失败", r.msg);

        EventBus.getDefault().register(this);
        try {
            gateway.failNext("005", "会话超时");
            postAndWait(base + "/biz/echo.do", "{}");
            // A "005" status is also posted on EventBus as a RespEvent carrying that status.
            assertEquals("005", events.get(0).getStatus());
        } finally {
            EventBus.getDefault().unregister(this);
        }

        r = postAndWait(base + "/none.do", "{}");
        // An unknown path yields the HTTP status as code and the client's own text for it.
        assertEquals("404", r.code);
        assertEquals(APPResponseError.getCustomErrorMsg(404), r.msg);
        server.register("html.do", req -> BankServer.Reply.text("<html></html>"));
        // A reply that is not JSON, whether HTML or empty, is reported as -801.
        assertEquals("-801", postAndWait(base + "/html.do", "{}").code);
        server.register("blank.do", req -> BankServer.Reply.text(""));
        assertEquals("-801", postAndWait(base + "/blank.do", "{}").code);
        // With the server stopped, the connection fails and the code is -900.
        server.stop();
        r = postAndWait(base + "/biz/echo.do", "{}");
        assertEquals("-900", r.code);
        assertEquals(APPResponseError.getCustomErrorMsg(-900), r.msg);
    }

    @Test
    public void jsHandlerCodes() throws Exception {
        // SM_V1: a body the request's key cannot decrypt is -805; a blank answer -806
        server.register("foreign.do", req -> BankServer.Reply.json("{\"head\":{\"H_STATUS\":\"1\"},\"body\":\"00ff\"}"));
        assertEquals("f:-805", js(base + "/foreign.do"));
        server.register("blank.do", req -> BankServer.Reply.text(" "));
        // A blank reply is -806 for a JS handler.
        assertEquals("f:-806", js(base + "/blank.do"));
        // a status failure goes to the success function as {STATUS, MSG}
        gateway.failNext("E02", "拒绝");
        // substring(2) strips the "s:" prefix that js() adds.
        JsonObject o = json(js(base + "/biz/echo.do").substring(2));
        assertEquals("E02", o.get("STATUS").getAsString());
        assertEquals("拒绝", o.get("MSG").getAsString());
        assertEquals("v", json(js(base + "/biz/echo.do").substring(2)).getAsJsonObject("ECHO").get("k").getAsString());
    }

    @Test
    public void appUpdateGoesThroughTheConfiguredSocketFactory() throws Exception {
        SSLSocketFactory def = (SSLSocketFactory) SSLSocketFactory.getDefault();
        AtomicInteger used = new AtomicInteger();
        SSLSocketFactory counting = new SSLSocketFactory() {
            public String[] getDefaultCipherSuites() { return def.getDefaultCipherSuites(); }
            public String[] getSupportedCipherSuites() { return def.getSupportedCipherSuites(); }
            // OkHttp builds TLS by layering the factory's socket over a plain one, so this
            // overload is the one reached; it counts the use and throws, since the test only needs
            // to see it was called.
            public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException {
                used.incrementAndGet();
                throw new IOException("no client certificate here");
            }
            public Socket createSocket(String host, int port) throws IOException { return def.createSocket(host, port); }
            public Socket createSocket(String host, int port, InetAddress la, int lp) throws IOException { return def.createSocket(host, port, la, lp); }
            public Socket createSocket(InetAddress host, int port) throws IOException { return def.createSocket(host, port); }
            public Socket createSocket(InetAddress host, int port, InetAddress la, int lp) throws IOException { return def.createSocket(host, port, la, lp); }
        };
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore initializes the factory with the platform's default trust anchors.
        tmf.init((KeyStore) null);
        APPRestClient.setSSLSocketFactory(counting, (X509TrustManager) tmf.getTrustManagers()[0]);
        try {
            final Result r = new Result();
            // Switching the scheme to https forces the TLS path; the factory throws before any
            // handshake, so the reply only needs to arrive as success or failure.
            APPRestClient.appUpdate(base.replace("http:", "https:") + "/biz/echo.do", "{}", new APPResponseHandler<Object>() {
                @Override
                public void onSuccess(Object data) {
                    r.done = true;
                }

                @Override
                public void onFailure(String errorCode, String message) {
                    r.done = true;
                }
            }, null);
            await(() -> r.done);
            assertTrue(used.get() > 0);
        } finally {
            // Clearing the factory in finally keeps later tests on plain connections.
            APPRestClient.setSSLSocketFactory(null, null);
        }
    }

    /**
     * Returns "s:" plus the content on success or "f:" plus the error code on failure, using the
     * function names set on the handler.
     */
    private String js(String url) {
        final String[] got = new String[1];
        AppJSResponseHandler h = new AppJSResponseHandler() {
            @Override
            public void onSuccess(String content, String successFuc) {
                got[0] = successFuc + ":" + content;
            }

            @Override
            public void onFailure(int errCode, String failureFuc) {
                got[0] = failureFuc + ":" + errCode;
            }
        };
        h.successFunc = "s";
        h.failureFunc = "f";
        APPRestClient.post(url, "{\"k\":\"v\"}", h, null);
        await(() -> got[0] != null);
        return got[0];
    }
}
