/*
 * Keeps a static, process-wide flag for app initialization, which is false until setAppInit(true)
 * is called.
 */
package com.brinevik.mobile.framework.consts;

/**
 * 描述：应用初始化状态
 *
 */

public class YTInitConstans {

    private static boolean appInit;

    public static boolean isAppInit() {
        return appInit;
    }

    public static void setAppInit(boolean appInit) {
        YTInitConstans.appInit = appInit;
    }
}
