package cn.com.dorrario.dfp.android.utilities;

import android.util.Log;

/**
 * Log wrapper with a fixed tag. Every method becomes a no-op once isDebug is false.
 */
public class BSLog {
    private static final String TAG = "FFF";

    public static boolean isDebug = true;

    public static void d(String s) {
        if (isDebug) {
            Log.d(TAG, s);
        }
    }

    /**
     * Three-part overloads join their arguments with "------" into one line.
     */
    public static void e(String s, String s1, String s2) {
        if (isDebug) {
            Log.e(TAG, s + "------" + s1 + "------" + s2);
        }
    }

    public static void d(String s, String s1, String s2) {
        if (isDebug) {
            Log.d(TAG, s + "------" + s1 + "------" + s2);
        }
    }

    public static void e(String s) {
        if (isDebug) {
            Log.e(TAG, s);
        }
    }

    public static void i(String s) {
        if (isDebug) {
            Log.i(TAG, s);
        }
    }

    public static void i(String s, String s1, String s2) {
        if (isDebug) {
            Log.i(TAG, s + "------" + s1 + "------" + s2);
        }
    }

    /**
     * Global switch that affects all threads and all log levels at once.
     */
    public static void setDebug(boolean isDebug) {
        BSLog.isDebug = isDebug;
    }

    public static void w(String s) {
        if (isDebug) {
            Log.w(TAG, s);
        }
    }

    public static void w(String s, String s1, String s2) {
        if (isDebug) {
            Log.w(TAG, s + "------" + s1 + "------" + s2);
        }
    }
}
