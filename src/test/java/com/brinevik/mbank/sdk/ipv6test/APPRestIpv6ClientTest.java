/*
 * Runs the SDK's REST client against an in-process bank server that each test starts afresh and
 * stops in tearDown. setUp registers the head and common-parameter listeners and clears the static
 * encryption, delegate and session state, so no test inherits another's settings. send then posts
 * or gets through a typed response handler and blocks until one of its callbacks fires. The
 * server's gateway records the calls it receives, so tests can check the head, body, session id
 * and key the client really sent alongside the handler's outcome.
 */
package com.brinevik.mbank.sdk.ipv6test;

import static com.brinevik.mobile.network.NetTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.network.SysDateManager;
import com.brinevik.mobile.network.entity.SysDateVo;
import com.brinevik.mobile.network.param.YTBaseRequestParams;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import bankserver.BankServer;
import bankserver.Gateway;

@RunWith(RobolectricTestRunner.class)
public class APPRestIpv6ClientTest {

    private BankServer server;
    private Gateway gateway;
    private String base;

    /** What a typed handler got: "ok" with the raw body, or the failure code and text. */
    static class Result {
        /**
         * Written by the handler and polled by await, possibly from another thread; since done is
         * volatile and set last, a reader that sees it true also sees code, msg, body and data.
         */
        volatile boolean done;
        String code;
        String msg;
        String body;
        /**
         * The parsed result of the handler's type; tests cast it to SysDateVo or JsonObject.
         */
        Object data;
    }

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so the gateway's recorded calls and sessions start empty and
        // indices such as get(0) refer to this test's calls only.
        server = BankServer.startDefault(0, null);
        gateway = server.gateway;
        base = server.url();
        // the SDK's network set-up
        APPRestIpv6Client.setGatewayInfo("1000", new String[]{}, new String[]{"common/connect.do"}, true);
        // The head map the gateway records comes from this listener; envelopeSidAndFailures checks
        // its H_CHNL_ID.
        APPRestIpv6Client.setHeadParamsInitListener(() -> {
            Map<String, Object> head = new HashMap<>();
            head.put("H_TIME", System.currentTimeMillis() + "");
            head.put("H_CHNL_ID", "1000");
            head.put("H_TIME_OFFSET", SysDateManager.H_TIME_OFFSET);
            head.put("H_NONCE", UUID.randomUUID().toString());
            return head;
        });
        // These entries end up in the request body, where envelopeSidAndFailures finds
        // CLIENT_TYPE; the listener is static, so tearDown clears it.
        YTBaseRequestParams.setParamsInitListener(() -> {
            Map<String, Object> common = new HashMap<>();
            common.put("CLIENT_TYPE", "A");
            common.put("CLIENT_OS", "A");
            return common;
        });
        // All of this state is static: resetting it here undoes what the encryption tests set, and
        // the cleared sid makes the first call send an empty H_UPS_SID.
        APPRestIpv6Client.setEncryptionAlgorithm(APPRestIpv6Client.ENCRYPTION_ALGORITHM_NULL);
        APPRestIpv6Client.setEncryptDelegate(null);
        APPIpv6ResponseHandler.setDecryptDelegate(null);
        APPRestIpv6Client.cleanGatewayLoginSid();
        APPRestIpv6Client.setGatewaySid(null, null);
    }

    @After
    public void tearDown() {
        YTBaseRequestParams.setParamsInitListener(null);
        server.stop();
    }

    /**
     * Sends one request and returns once a callback has filled the Result; key goes to the handler
     * and, for a post, to the client, while a get passes no key to the client.
     */
    private <T> Result send(boolean post, String url, YTBaseRequestParams params, Class<T> type, String key) {
        final Result r = new Result();
        APPIpv6ResponseHandler<T> h = new APPIpv6ResponseHandler<T>(type, key) {
            @Override
            public void onSuccess(T result) {
                // A fixed marker for success, distinct from the gateway's status codes such as E01
                // or 404.
                r.code = "ok";
                r.data = result;
                // The raw response text, which the delegate test parses to check that it is JSON.
                r.body = getResponseString();
                r.done = true;
            }

            @Override
            public void onFailure(String status, String message) {
                r.code = status;
                r.msg = message;
                r.done = true;
            }
        };
        if (post) {
            APPRestIpv6Client.post(url, params, h, key);
        } else {
            APPRestIpv6Client.get(url, params, h);
        }
        // The answer arrives only through the handler's callbacks, so without this wait the test
        // would read an empty Result.
        await(() -> r.done);
        return r;
    }

    @Test
    public void envelopeSidAndFailures() {
        // sysdate as the SDK sends it: common params in the body, the head from the listener
        Result r = send(true, base + "//common/sysdate.do", new YTBaseRequestParams(0), SysDateVo.class, "");
        assertEquals("ok", r.code);
        // The doubled slash in the URL above still yields a call recorded under common/sysdate.do.
        Gateway.Call call = gateway.calls("common/sysdate.do").get(0);
        assertEquals("1000", call.head.get("H_CHNL_ID").getAsString());
        assertEquals("", call.head.get("H_UPS_SID").getAsString());
        assertEquals("A", call.bodyObject().get("CLIENT_TYPE").getAsString());
        // The answer's TIMESTAMP must equal the first time the server's session recorded, showing
        // the reply was parsed into SysDateVo.
        assertEquals(String.valueOf(call.session.issuedTimes.get(0)), ((SysDateVo) r.data).getTIMESTAMP());
        String sid = call.session.sid;
        // The client keeps the sid the server issued on that first call.
        assertEquals(sid, APPRestIpv6Client.getGatewaySid());

        // the sid goes with the next calls, post and get
        r = send(true, base + "/biz/echo.do", new YTBaseRequestParams("{\"k\":\"v\"}"), JsonObject.class, "");
        assertEquals("v", ((JsonObject) r.data).getAsJsonObject("ECHO").get("k").getAsString());
        // The stored sid now travels in the head of the following post.
        assertEquals(sid, gateway.calls("biz/echo.do").get(0).head.get("H_UPS_SID").getAsString());
        YTBaseRequestParams q = new YTBaseRequestParams(1);
        // A value with a space checks that a get query value arrives unchanged.
        q.put("x", "1 2");
        r = send(false, base + "/biz/echo.do", q, JsonObject.class, null);
        assertEquals("1 2", ((JsonObject) r.data).getAsJsonObject("ECHO").get("x").getAsString());

        // The next gateway call fails with this code and message, which reach onFailure unchanged.
        gateway.failNext("E01", "业务失败");
        r = send(true, base + "/biz/echo.do", new YTBaseRequestParams("{}"), JsonObject.class, "");
        assertEquals("E01", r.code);
        assertEquals("业务失败", r.msg);
        r = send(true, base + "/none.do", new YTBaseRequestParams("{}"), JsonObject.class, "");
        // An unknown path reaches onFailure with the HTTP status as its code.
        assertEquals("404", r.code);
        server.stop();
        // With the server stopped the request cannot connect, and the client reports -900.
        assertEquals("-900", send(true, base + "/biz/echo.do", new YTBaseRequestParams("{}"), JsonObject.class, "").code);
    }

    @Test
    public void smV1AndSmV2BodiesGoEncryptedAndTheAnswersAreRead() {
        // The V2 handshake counted below has to reach this server.
        ServiceUrlManager.setServiceBaseUrl(base);
        // SM_V1: the caller gives no key, so the request makes its own
        APPRestIpv6Client.setEncryptionAlgorithm(APPRestIpv6Client.ENCRYPTION_ALGORITHM_V1);
        Result r = send(true, base + "/biz/echo.do", new YTBaseRequestParams("{\"k\":\"v\"}"), JsonObject.class, "");
        assertEquals("v", ((JsonObject) r.data).getAsJsonObject("ECHO").get("k").getAsString());
        // The caller passed an empty key, yet the gateway saw one, so the client made its own.
        assertNotNull(gateway.calls("biz/echo.do").get(0).key);
        // SM_V2: one handshake, whose key and token serve the following calls
        APPRestIpv6Client.setEncryptionAlgorithm(APPRestIpv6Client.ENCRYPTION_ALGORITHM_V2);
        for (String n : new String[]{"1", "2"}) {
            r = send(true, base + "/biz/echo.do", new YTBaseRequestParams("{\"n\":\"" + n + "\"}"), JsonObject.class, "");
            assertEquals(n, ((JsonObject) r.data).getAsJsonObject("ECHO").get("n").getAsString());
        }
        // Two V2 calls but a single handshake: the second call reuses the first handshake's key
        // and token.
        assertEquals(1, server.requests("common/handshake.do").size());
        // Index 2 is the last echo call: index 0 was the V1 call, 1 and 2 the V2 calls.
        Gateway.Call call = gateway.calls("biz/echo.do").get(2);
        assertEquals(HandshakeManager.getHandshakeRandomKey(), call.key);
        // The token appears quoted at the start of a dotted value in the request text.
        assertTrue(call.request.text().contains("\"" + HandshakeManager.getmToken() + "."));
    }

    @Test
    public void otherAlgorithmUsesTheDelegates() {
        APPRestIpv6Client.setEncryptionAlgorithm(APPRestIpv6Client.ENCRYPTION_ALGORITHM_OTHER);
        // The encrypt delegate prefixes the key and Base64-encodes; the decrypt delegate returns
        // JSON text unchanged and an empty string for anything else.
        APPRestIpv6Client.setEncryptDelegate((s, key) ->
                Base64.getEncoder().encodeToString((key + s).getBytes(StandardCharsets.UTF_8)));
        APPIpv6ResponseHandler.setDecryptDelegate((s, key) -> s.startsWith("{") ? s : "");
        // K is the key the encrypt delegate receives, as the decoded body below shows.
        Result r = send(true, base + "/biz/echo.do", new YTBaseRequestParams("{\"k\":\"v\"}"), JsonObject.class, "K");
        assertEquals("ok", r.code);
        // The whole request body arrives as one encoded string.
        String sent = gateway.calls("biz/echo.do").get(0).body.getAsString();
        assertEquals("K{\"k\":\"v\"}", new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8));
        assertTrue(JsonParser.parseString(r.body).isJsonObject());
    }
}
