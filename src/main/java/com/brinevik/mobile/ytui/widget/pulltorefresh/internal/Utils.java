/*
 * Logs a warning under the PullToRefresh tag when a deprecated attribute is used, naming the
 * attribute that replaces it.
 */
package com.brinevik.mobile.ytui.widget.pulltorefresh.internal;

import com.brinevik.mobile.component.logging.Logs;

public class Utils {

    public static void warnDeprecation(String depreacted, String replacement) {
        Logs.w("PullToRefresh", "You're using the deprecated " + depreacted + " attr, please switch over to " + replacement);
    }
}
