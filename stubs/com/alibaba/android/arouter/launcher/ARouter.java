// Stand-in for ARouter (com.alibaba:arouter-api): the served library cannot init without a dex
// file to scan. The code registers no routes, so init only records the application.
package com.alibaba.android.arouter.launcher;

import android.app.Application;

public final class ARouter {

    private static boolean logOpen;
    private static boolean debugOpen;
    private static Application application;

    private ARouter() {
    }

    public static void openLog() {
        logOpen = true;
    }

    public static void openDebug() {
        debugOpen = true;
    }

    public static void init(Application app) {
        application = app;
    }
}
