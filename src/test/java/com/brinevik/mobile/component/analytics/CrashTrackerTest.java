/*
 * Checks the crash path of the analytics component. The ExceptionReporter installed by the
 * application as the default uncaught exception handler has CrashTracker write a one-line encoded
 * log into its crash folder. It then marks the open activity as finishing and passes the throwable
 * to the handler it replaced. sendCrashLog posts the log to a local BankServer, deletes it once
 * the upload succeeds and keeps it when the server refuses.
 */
package com.brinevik.mobile.component.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brinevik.mobile.component.analytics.crash.CrashTracker;
import com.brinevik.mobile.framework.app.application.ExceptionReporter;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.safe.io.SecurityFileInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bankserver.BankServer;
import yyt.qt.yimatong.MainApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = AnalyticsTestApp.class)
public class CrashTrackerTest {

    private BankServer server;
    private File crashDir;

    @Before
    public void setUp() throws Exception {
        // Before the test repoints it, the collect base URL still equals the test application's
        // configured value, which the application set at start.
        assertEquals(AnalyticsTestApp.getInstance().getConfig().getCollectBaseUrl(), ServiceUrlManager.getCollectBaseUrl());
        server = BankServer.startDefault(0, null);
        ServiceUrlManager.setCollectBaseUrl(server.url() + "/ares-behavior-analysis");
        // crashDir is a private String path on the CrashTracker singleton, read by reflection so
        // the test can list and clear that folder.
        Field f = CrashTracker.class.getDeclaredField("crashDir");
        f.setAccessible(true);
        crashDir = new File((String) f.get(CrashTracker.getInstance()));
        removeLogs();
    }

    private void removeLogs() {
        File[] old = crashDir.listFiles();
        // The null check covers a crash folder that does not exist yet.
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @After
    public void tearDown() {
        server.stop();
        removeLogs();
        // Cleared so that this application's reporter does not stay installed as the JVM-wide
        // handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static String read(File file) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The file is read through SecurityFileInputStream, which yields readable text; the
        // raw-bytes check in the test shows the stored bytes are not plain.
        try (InputStream in = new SecurityFileInputStream(file.getPath())) {
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) >= 0) {
                bos.write(buf, 0, n);
            }
        }
        return bos.toString("UTF-8");
    }

    @Test
    public void anUncaughtExceptionIsWrittenThenSentAndRemoved() throws Exception {
        // the application registered CrashTrackProcessor with its reporter (analytics on)
        assertTrue(YTAnalytics.getAnalyticsSwitch());
        assertEquals("http://127.0.0.1:9/ares-behavior-analysis", AnalyticsTestApp.getInstance().getConfig().getCollectBaseUrl());
        ExceptionReporter reporter = (ExceptionReporter) Thread.getDefaultUncaughtExceptionHandler();
        // the handler that was there before the reporter gets the crash last
        final List<Throwable> handedOn = new ArrayList<>();
        // Replacing the private defaultHandler with a recording lambda lets the test see exactly
        // what the reporter hands on.
        Field prev = ExceptionReporter.class.getDeclaredField("defaultHandler");
        prev.setAccessible(true);
        prev.set(reporter, (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RuntimeException boom = new RuntimeException("boom", new IllegalStateException("cause"));
        reporter.uncaughtException(Thread.currentThread(), boom);

        File[] logs = crashDir.listFiles();
        assertEquals(1, logs.length);
        // Names look like CRASH_, then eight digits, an underscore, more digits and .log.
        assertTrue(logs[0].getName().matches("CRASH_\\d{8}_\\d+\\.log"));
        String text = read(logs[0]);
        // The text starts with the exception class, followed by "@|$"-separated KEY=value fields
        // such as CRASH_TIME and APPLICATION_ID.
        assertTrue(text.startsWith("java.lang.RuntimeException@|$CRASH_TIME="));
        assertTrue(text.contains("@|$APPLICATION_ID=yyt.qt.yimatong@|$"));
        assertTrue(text.contains("IllegalStateException: cause"));
        // The whole trace, cause included, is written without line breaks.
        assertFalse(text.contains("\n"));
        // Read as raw ISO-8859-1 bytes, the file does not contain the class name, so the content
        // is not stored as plain text.
        assertFalse(new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "ISO-8859-1").contains("RuntimeException"));
        assertTrue(activity.isFinishing());
        assertEquals(1, handedOn.size());
        assertEquals(boom, handedOn.get(0));

        CrashTracker.getInstance().sendCrashLog();
        // The upload runs asynchronously; crashLogExists turns false once the sent log is deleted,
        // so the test polls it for up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (CrashTracker.getInstance().crashLogExists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(CrashTracker.getInstance().crashLogExists());
        assertEquals(1, server.gateway.events().size());
        JSONObject sent = new JSONObject(server.gateway.events().get(0).toString());
        assertEquals("5", sent.getString("mt"));
        assertEquals("java.lang.RuntimeException", sent.getString("csp"));
        assertNotNull(sent.getString("ctm"));
        assertTrue(sent.getString("csl").contains("boom"));
    }

    @Test
    @Config(application = MainApplication.class)
    public void withTheDefaultConfigAnalyticsIsOffAndNoCrashIsWritten() throws Exception {
        try {
            // Under the plain MainApplication config analytics is off. defaultHandler is nulled so
            // nothing else receives the exception, and the finally block turns the static switch
            // back on for later tests.
            assertFalse(YTAnalytics.getAnalyticsSwitch());
            ExceptionReporter reporter = (ExceptionReporter) Thread.getDefaultUncaughtExceptionHandler();
            Field prev = ExceptionReporter.class.getDeclaredField("defaultHandler");
            prev.setAccessible(true);
            prev.set(reporter, null);
            reporter.uncaughtException(Thread.currentThread(), new RuntimeException("off"));
            assertFalse(CrashTracker.getInstance().crashLogExists());
        } finally {
            YTAnalytics.useAnalyticsSwith(true);
        }
    }

    @Test
    public void aRefusedUploadKeepsTheFiles() throws Exception {
        CrashTracker.getInstance().saveCrashInfo2File(new RuntimeException("x"), new java.util.Date());
        server.failNext(500);
        CrashTracker.getInstance().sendCrashLog();
        long end = System.currentTimeMillis() + 10000;
        // Waits until the post reaches the server, then sleeps 300 ms so the refused reply can be
        // handled before the test checks that the log remains.
        while (server.requests("common/behavior/transMsg.do").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertTrue(CrashTracker.getInstance().crashLogExists());
    }
}
