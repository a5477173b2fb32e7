/*
 * Calls APPAnalyticsRestClient.post against a local BankServer and turns its asynchronous callback
 * into a return value. A successful call returns the response body, and a failed one returns
 * "fail:" followed by the error code. The tests check the stored events, the STATUS field and the
 * codes for an HTTP error, an unknown path, a stopped server and a URL with no base.
 */
package com.brinevik.mobile.component.analytics.http;

import static com.brinevik.mobile.network.NetTestSupport.await;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadTest {

    private BankServer server;

    @Before
    public void setUp() throws Exception {
        server = BankServer.startDefault(0, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String post(String url, String content) {
        // A one-element array lets the anonymous handler set the result, and await polls until it
        // is non-null.
        final String[] got = new String[1];
        APPAnalyticsRestClient.post(url, content, new AppAnalyticsResponseHandler() {
            @Override
            public void onSuccess(String response) {
                got[0] = response;
            }

            @Override
            public void onFailure(int errorCode, String responseBody) {
                got[0] = "fail:" + errorCode;
            }
        }, null);
        await(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void uploadIsStoredAndStatusRead() {
        // The doubled slash in the path is still accepted; the two posted objects are stored as
        // two events and STATUS is 1.
        String reply = post(server.url() + "/ares-behavior-analysis//common/behavior/transMsg.do", "[{\"a\":1},{\"b\":2}]");
        assertEquals("1", JsonParser.parseString(reply).getAsJsonObject().get("STATUS").getAsString());
        assertEquals(2, server.gateway.events().size());
        // blank content goes as "{}", which is no event list
        reply = post(server.url() + "/common/behavior/transMsg.do", " ");
        // The blank body yields STATUS 0.
        assertEquals("0", JsonParser.parseString(reply).getAsJsonObject().get("STATUS").getAsString());
    }

    @Test
    public void httpErrorAndNoServerGiveTheirCodes() {
        server.failNext(500);
        assertEquals("fail:500", post(server.url() + "/common/behavior/transMsg.do", "[]"));
        assertEquals("fail:404", post(server.url() + "/nothing.do", "[]"));
        String url = server.url() + "/common/behavior/transMsg.do";
        server.stop();
        // A stopped server and a relative URL both fail with -900 rather than an HTTP status.
        assertEquals("fail:-900", post(url, "[]"));
        // a base URL that was never set
        assertEquals("fail:-900", post("/common/behavior/transMsg.do", "[]"));
    }
}
