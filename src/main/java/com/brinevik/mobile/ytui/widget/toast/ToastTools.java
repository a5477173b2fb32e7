/*
 * Shows a message as a short toast; Toast.makeText needs a thread with a Looper, normally the main
 * thread.
 */
package com.brinevik.mobile.ytui.widget.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastTools {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
