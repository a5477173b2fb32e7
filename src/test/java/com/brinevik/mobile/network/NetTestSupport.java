/*
 * Polls a condition for up to 15 seconds, idling Robolectric's main looper before each sleep so
 * callbacks posted there get delivered, then fails the test if the condition is still false.
 */
package com.brinevik.mobile.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for an asynchronous answer, running the main looper where the handlers deliver. */
public final class NetTestSupport {

    private NetTestSupport() {
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short sleep gives background network threads time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle and check catch an answer posted just as the time ran out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
