/*
 * Filters and writes log lines through android.util.Log. Every public method funnels into print,
 * which drops any call whose priority is below the shared static LOGLEVEL. setLogLevel and
 * closeLogs change that threshold for all callers in the process at once.
 */
package com.brinevik.mobile.component.logging;

import android.util.Log;

/**
 * 描述：日志工具，级别不低于 LOGLEVEL 的日志才输出
 */
public class Logs {

    /** 输出级别，默认全部输出；不小于 7 时关闭 */
    public static int LOGLEVEL = Log.VERBOSE;

    public static void setLogLevel(int level) {
        LOGLEVEL = level;
    }

    public static void closeLogs() {
        // Log.ASSERT is the highest Android priority, so a threshold one above it makes print
        // reject every call.
        LOGLEVEL = Log.ASSERT + 1;
    }

    public static void d(String tag, String msg, Object... args) {
        // Formatting runs only when arguments are given, so a message holding a literal '%' with
        // no args is printed unchanged.
        if (msg != null && args != null && args.length > 0) {
            msg = String.format(msg, args);
        }
        print(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        if (priority < LOGLEVEL) {
            return;
        }
        // String.valueOf turns a null message, and below a null tag, into the text "null" instead
        // of throwing.
        String text = String.valueOf(msg);
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, String.valueOf(tag), text);
    }
}
