/*
 * Runs the analytics component end to end against a local BankServer. The auto click tracker, the
 * native tracker calls and the H5 BehaviorCollection bridge all produce events, which are read
 * back as JSON lines from the uploader's save and upload folders. Full files are posted to the
 * server's transMsg.do endpoint. Each test starts with empty folders, a collect base URL aimed at
 * a fresh server, analytics on and a per-file limit of 50. Because the uploader writes on its own
 * thread, the helpers poll with deadlines.
 */
package com.brinevik.mobile.component.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.LinearLayout;

import com.brinevik.mobile.biz.h5.container.BridgeHarness;
import com.brinevik.mobile.biz.h5.container.WebViewActivity;
import com.brinevik.mobile.network.ServiceUrlManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsTestApp.class)
public class AnalyticsTest {

    /** A screen with one button, as a host app's screen would have. */
    public static class ButtonActivity extends Activity {
        /**
         * Counts runs of the button's own listener, to show that tracking leaves it working.
         */
        int clicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            Button button = new Button(this);
            // A platform id gives the recorded view id the name button1, which the test checks.
            button.setId(android.R.id.button1);
            button.setText("确定");
            button.setOnClickListener(v -> clicks++);
            root.addView(button);
            setContentView(root);
        }
    }

    private Context app;
    private BankServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With port 0 the server picks a free port, and server.url() carries that port into the
        // collect base URL.
        server = BankServer.startDefault(0, null);
        ServiceUrlManager.setCollectBaseUrl(server.url() + "/ares-behavior-analysis");
        YTAnalytics.useAnalyticsSwith(true);
        // The limit and the switch are static and outlive a test, so both are set here and again
        // in tearDown; one test lowers the limit to 1.
        AnalyticsConfig.MAX_SAVE_NUMBER_PER_FILE = 50;
        ShadowLog.stream = null;
        // Files left from an earlier test would be counted by queued, so both folders are emptied
        // first.
        for (File f : files(dir("saveDir"))) {
            f.delete();
        }
        for (File f : files(dir("uploadDir"))) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        server.stop();
        AnalyticsConfig.MAX_SAVE_NUMBER_PER_FILE = 50;
        YTAnalytics.useAnalyticsSwith(true);
    }

    // ------------------------------------------------------------ helpers

    /** Uploader's folders (fixed when the class loads, so read from it). */
    static File dir(String name) throws Exception {
        // Reads the uploader's static File field of that name by reflection; the null receiver
        // works because the field is static.
        Class<?> c = Class.forName("com.brinevik.mobile.component.analytics.click.Uploader");
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (File) f.get(null);
    }

    static List<File> files(File dir) {
        List<File> out = new ArrayList<>();
        File[] list = dir.listFiles();
        // listFiles gives null for a missing folder; that case yields an empty list.
        if (list != null) {
            for (File f : list) {
                out.add(f);
            }
        }
        return out;
    }

    /** The queued events (save and upload folders), waiting for the uploader's thread. */
    static List<JSONObject> queued(int atLeast) throws Exception {
        // Polls for up to 10 seconds, rereading every file in both folders each round, and returns
        // once at least atLeast events are seen. On timeout it returns what it has, so the
        // caller's size assertion fails with the real count.
        long end = System.currentTimeMillis() + 10000;
        List<JSONObject> out;
        do {
            // The list is rebuilt each round so that an event moved from one folder to the other
            // is not counted twice.
            out = new ArrayList<>();
            for (String d : new String[]{"saveDir", "uploadDir"}) {
                for (File f : files(dir(d))) {
                    byte[] bytes;
                    try {
                        bytes = Files.readAllBytes(f.toPath());
                    } catch (java.nio.file.NoSuchFileException moved) {
                        continue; // moved to the upload folder or sent meanwhile: the next round reads it
                    }
                    // Each non-blank line is parsed as one JSON event.
                    for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                        if (!line.trim().isEmpty()) {
                            out.add(new JSONObject(line));
                        }
                    }
                }
            }
            if (out.size() >= atLeast) {
                return out;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return out;
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        // Polls for up to 15 seconds, then asserts the condition once more, so a timeout fails the
        // test instead of passing silently.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(cond.call());
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void autoClickTrackerRecordsAClickAndTheListenerStillRuns() throws Exception {
        YTAnalytics.startAutoClickTracker((android.app.Application) app);
        ButtonActivity activity = Robolectric.buildActivity(ButtonActivity.class).setup().get();
        Button button = activity.findViewById(android.R.id.button1);

        // performClick returns true when a listener handled the click; clicks equal to 1 shows the
        // original listener ran exactly once.
        assertTrue(button.performClick());
        assertEquals(1, activity.clicks);

        List<JSONObject> events = queued(1);
        // Exactly one event means the click was recorded once.
        assertEquals(1, events.size());
        JSONObject e = events.get(0);
        assertEquals("6", e.getString("mt"));
        assertEquals("btn", e.getString("cvn"));
        assertEquals("button1", e.getString("cvi"));
        assertEquals("确定", e.getString("cvt"));
        assertEquals("ButtonActivity", e.getString("cvpp"));
        // The view path ends at the first Button inside the first LinearLayout, matching the
        // layout built in onCreate.
        assertTrue(e.getString("cvr"), e.getString("cvr").endsWith("/ll[0]/btn[0]"));

        // a list added later is wrapped on the next layout pass; its item clicks are recorded too
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"甲", "乙"}));
        int[] picked = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> picked[0] = position);
        ((ViewGroup) button.getParent()).addView(list);
        // Idling the main looper runs the pending layout pass, in which the list lays out its two
        // item views.
        shadowOf(Looper.getMainLooper()).idle();
        View second = list.getChildAt(1);
        // Position 1 is the second item, so picked[0] equal to 1 shows the item listener still
        // ran.
        assertTrue(list.performItemClick(second, 1, 1));
        assertEquals(1, picked[0]);
        // queued(2) also holds the earlier button click, so index 1 is the list item click.
        e = queued(2).get(1);
        assertEquals("6", e.getString("mt"));
        assertEquals("1", e.getString("cvp"));
        assertEquals("乙", e.getString("cvt"));
        // The ListView is the LinearLayout's second child after the button, and the clicked row is
        // its second TextView.
        assertTrue(e.getString("cvr"), e.getString("cvr").endsWith("/ll[0]/lv[1]/tv[1]"));
    }

    @Test
    public void nativeEventsAreRecordedWithTheirFieldsAndTheTokenStaysOutOfTheLog() throws Exception {
        // Cleared so that the log check at the end sees only this test's messages.
        ShadowLog.clear();
        YTAnalytics.setLoginInfo("S1", "U1", null);
        // These coordinates come back on the login event as "120.1,30.2" in its gps field.
        YTAnalytics.setLoctionInfo("120.1", "30.2", "杭州");
        YTAnalytics.clickTracker().onEventLogin(app, "u", "pwd", "TOKEN", "c1");
        YTAnalytics.clickTracker().onEventAppStart(app);
        YTAnalytics.clickTracker().onEventAppStart(app);
        YTAnalytics.clickTracker().onEventLogout(app, "c2");
        Map<String, Object> op = new HashMap<>();
        op.put("pid", "P9");
        YTAnalytics.clickTracker().onEventOperate(app, op);
        // The query string b=1 is expected to be stripped from the recorded url.
        YTAnalytics.clickTracker().onEventRequest(app, "http://x/a.do?b=1", "0", "P2", "12", "M", null);

        // Six tracker calls give six events, read back in call order.
        List<JSONObject> ev = queued(6);
        assertEquals(6, ev.size());
        JSONObject login = ev.get(0);
        assertEquals("1", login.getString("mt"));
        assertEquals("u", login.getString("cne"));
        assertEquals("TOKEN", login.getString("at"));
        assertEquals("c1", login.getString("cet"));
        assertEquals("S1", login.getString("sid"));
        assertEquals("120.1,30.2", login.getString("gps"));
        assertEquals("3", ev.get(1).getString("mt"));
        // The first app start is recorded with ind 1 and the second with ind 0.
        assertEquals("1", ev.get(1).getString("ind"));
        assertEquals("0", ev.get(2).getString("ind"));
        assertEquals("4", ev.get(3).getString("mt"));
        assertEquals("P9", ev.get(4).getString("pid"));
        assertEquals("7", ev.get(5).getString("mt"));
        assertEquals("http://x/a.do", ev.get(5).getString("url"));
        // The token is stored in the login event but must appear in no log message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg != null && item.msg.contains("TOKEN"));
        }
    }

    @Test
    public void aPagesBehaviorCollectionDataIsRecordedOverTheCommonFields() throws Exception {
        YTAnalytics.setLoginInfo("S1", "U1", null);
        // Loads WebViewActivity with a page URL; BridgeHarness.send then delivers a
        // BehaviorCollection call as the page would.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.NAME_URL, "http://127.0.0.1/page.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        BridgeHarness.send(BridgeHarness.webView(activity), "BehaviorCollection", "{\"pid\":\"P1\",\"mt\":\"7\",\"cet\":\"h5\"}");

        // The page's own fields come through, and session, user and client fields are filled in
        // from the native side.
        JSONObject e = queued(1).get(0);
        assertEquals("P1", e.getString("pid"));
        assertEquals("7", e.getString("mt"));
        assertEquals("h5", e.getString("cet"));
        assertEquals("S1", e.getString("sid"));
        assertEquals("U1", e.getString("uid"));
        assertEquals("Android", e.getString("clt"));
    }

    @Test
    public void switchedOffNothingIsRecorded() throws Exception {
        // With the switch off, onEventH5 must produce no event; the switch is turned back on
        // before the second call.
        YTAnalytics.useAnalyticsSwith(false);
        YTAnalytics.clickTracker().onEventH5(app, "{\"pid\":\"OFF\"}");
        YTAnalytics.useAnalyticsSwith(true);
        YTAnalytics.clickTracker().onEventH5(app, "{\"pid\":\"ON\"}");
        // one worker thread writes in order, so the ON event comes after any OFF one would
        List<JSONObject> ev = queued(1);
        // A single event, and it is ON, proves the OFF call wrote nothing.
        assertEquals(1, ev.size());
        assertEquals("ON", ev.get(0).getString("pid"));
    }

    @Test
    public void aFullFileIsUploadedAndDeletedButKeptWithoutNetwork() throws Exception {
        // With a limit of 1, every event fills its file and makes it ready for upload.
        AnalyticsConfig.MAX_SAVE_NUMBER_PER_FILE = 1;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        assertTrue(online.isConnected());
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        YTAnalytics.clickTracker().onEventH5(app, "{\"pid\":\"P1\"}");
        YTAnalytics.clickTracker().onEventH5(app, "{\"pid\":\"P2\"}");
        // P1's file went to the upload folder and, offline, was not sent before P2 was written
        queued(2);
        // Only P1's file waits in the upload folder, and nothing has reached the server yet.
        assertEquals(1, files(dir("uploadDir")).size());
        assertTrue(server.requests("common/behavior/transMsg.do").isEmpty());

        // online again: the next full file starts an upload of both pending files; the server
        // refuses the first, which the next pass sends again
        shadowOf(cm).setActiveNetworkInfo(online);
        // The next post the server receives is answered with HTTP 500.
        server.failNext(500);
        YTAnalytics.clickTracker().onEventH5(app, "{\"pid\":\"P3\"}");
        // One stored event means one of the two pending files went through and the refused one was
        // not stored.
        waitFor(() -> server.gateway.events().size() == 1);
        YTAnalytics.clickTracker().onEventH5(app, "{\"pid\":\"P4\"}");
        // P4's full file starts another pass, which resends the refused file, so three events are
        // stored in all.
        waitFor(() -> server.gateway.events().size() == 3);
        waitFor(() -> files(dir("uploadDir")).isEmpty());
        List<String> pids = new ArrayList<>();
        for (Object e : server.gateway.events()) {
            pids.add(new JSONObject(e.toString()).getString("pid"));
        }
        // The order across separate posts is not fixed, so only membership is checked.
        assertTrue(pids.toString(), pids.containsAll(java.util.Arrays.asList("P1", "P2", "P3")));
        // P4 is still queued locally after the other three were sent.
        assertEquals("P4", queued(1).get(0).getString("pid"));
    }

    @Test
    public void aFileWhoseReplyIsNoJsonIsSentAgain() throws Exception {
        AnalyticsConfig.MAX_SAVE_NUMBER_PER_FILE = 1;
        // The endpoint is made to answer with a plain text body that is not JSON.
        server.register("common/behavior/transMsg.do", r -> BankServer.Reply.text("busy"));
        YTAnalytics.clickTracker().onEventH5(app, "{\"pid\":\"P1\"}");
        YTAnalytics.clickTracker().onEventH5(app, "{\"pid\":\"P2\"}");
        // The request path is counted with the ares-behavior-analysis prefix that the collect base
        // URL adds.
        waitFor(() -> server.requests("ares-behavior-analysis/common/behavior/transMsg.do").size() == 1);
        // Gives the uploader time to read and reject the non-JSON reply before the server's
        // behaviour changes.
        Thread.sleep(1500); // the reply is read and refused
        // After registerAll the gateway stores posts again; the wait for two stored events below
        // depends on this.
        server.gateway.registerAll();
        YTAnalytics.clickTracker().onEventH5(app, "{\"pid\":\"P3\"}");
        waitFor(() -> server.gateway.events().size() == 2);
        // P1's refused file was sent again on the next pass and is among the stored events.
        assertTrue(server.gateway.events().toString().contains("\"P1\""));
    }
}
