/*
 * Closes a Closeable without letting exceptions escape: null is ignored and a failure is only
 * logged.
 */
package com.brinevik.mobile.framework.utils;

import com.brinevik.mobile.component.logging.Logs;

import java.io.Closeable;

/**
 * 描述：安全关闭流（可为 null，异常只记日志）
 */
public class SafeCloseUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logs.e("SafeCloseUtils", e.getMessage(), e);
        }
    }
}
