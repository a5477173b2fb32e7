/*
 * A static switch over android.util.Log, on by default and shared by every client. It is volatile
 * so that a change made on one thread is seen by the request threads that log.
 */
package com.brinevik.http;

import android.util.Log;

/**
 * The client's own log, switched by {@link AsyncHttpClient#setLoggingEnabled(boolean)}.
 */
public class AsyncLogUtil {

    private static volatile boolean loggingEnabled = true;

    /**
     * Package-private, so code outside com.brinevik.http changes it through
     * AsyncHttpClient.setLoggingEnabled.
     */
    static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (loggingEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (loggingEnabled) {
            Log.e(tag, msg, t);
        }
    }
}
