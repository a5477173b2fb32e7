package com.brinevik.mobile.h5core.h5cache.utils;

import android.util.Log;

/**
 * Logger of the H5 cache, with its own level (values of android.util.Log). A message is formatted
 * only when arguments are given, since callers often pass text that is already formatted.
 */
public class H5CacheLog {

    private static final int LOG_CLOSED = Log.ASSERT + 1;

    private static volatile int logLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void closeLogs() {
        logLevel = LOG_CLOSED;
    }

    public static void d(String tag, String msg, Object... args) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, format(msg, args));
        }
    }

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        return args != null && args.length > 0 ? String.format(msg, args) : msg;
    }
}
