/*
 * Thin wrapper over android.util.Log that writes every message under one fixed tag and drops all
 * output while the shared isDebug flag is false. The three-argument forms join their parts with
 * "------", so e("A", "m", "x") logs "A------m------x".
 */
package cn.com.dorrario.dfp.android.utilities;

import android.util.Log;

public class BSLog {
    private static final String TAG = "FFF";

    /**
     * Public and static, so it can be changed directly or through setDebug. It starts true, so
     * logging stays on until it is turned off.
     */
    public static boolean isDebug = true;

    public static void d(String message) {
        if (isDebug) {
            Log.d(TAG, message);
        }
    }

    public static void e(String source, String method, String message) {
        if (isDebug) {
            Log.e(TAG, source + "------" + method + "------" + message);
        }
    }

    public static void d(String source, String method, String message) {
        if (isDebug) {
            Log.d(TAG, source + "------" + method + "------" + message);
        }
    }

    public static void e(String message) {
        if (isDebug) {
            Log.e(TAG, message);
        }
    }

    public static void i(String message) {
        if (isDebug) {
            Log.i(TAG, message);
        }
    }

    public static void i(String source, String method, String message) {
        if (isDebug) {
            Log.i(TAG, source + "------" + method + "------" + message);
        }
    }

    public static void setDebug(boolean isDebug) {
        BSLog.isDebug = isDebug;
    }

    public static void w(String message) {
        if (isDebug) {
            Log.w(TAG, message);
        }
    }

    public static void w(String source, String method, String message) {
        if (isDebug) {
            Log.w(TAG, source + "------" + method + "------" + message);
        }
    }
}
