/*
 * Checks the crash handler the application installs at startup. The test first confirms that the
 * application singleton matches Robolectric's application and that the default uncaught-exception
 * handler is an ExceptionReporter. It then feeds one exception to a fresh reporter and expects
 * three things: processors run in the order they were added, they stop at the first one that
 * returns true, and every open activity is marked finishing.
 */
package com.brinevik.mobile.framework.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import yyt.qt.yimatong.MainActivity;

/** Crash capture as the application installs it: processors in order, the activity stack cleared. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionReporterTest {

    @After
    public void tearDown() {
        // The application installs its reporter as the process-wide default handler, so clearing
        // it keeps a later test's failure from being routed into a reporter left over from this
        // one.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void crashRunsProcessorsUntilOneStopsAndFinishesActivities() {
        YTBaseApplication app = (YTBaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, YTBaseApplication.getInstance());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);
        // An activity is started before the crash so there is something on the stack for the
        // reporter to finish.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // no previous default handler (as on the JVM): the crash is still handled, nothing thrown
        Thread.setDefaultUncaughtExceptionHandler(null);
        ExceptionReporter reporter = new ExceptionReporter(app);
        List<String> seen = new ArrayList<>();
        // ArrayList.add always returns true, so "&& false" makes this processor record its call
        // and still return false, letting the chain go on; "b" returns true and stops it, so "c"
        // never runs.
        reporter.addProcessor(ex -> seen.add("a:" + ex.getMessage()) && false);
        reporter.addProcessor(ex -> seen.add("b"));
        reporter.addProcessor(ex -> seen.add("c"));
        reporter.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));

        assertEquals(List.of("a:boom", "b"), seen);
        assertTrue(activity.isFinishing());
    }
}
