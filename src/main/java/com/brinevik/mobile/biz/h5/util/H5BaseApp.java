/*
 * Holds a debug flag and a static Context that subclasses or same-package code set, read through
 * getContext().
 */
package com.brinevik.mobile.biz.h5.util;

import android.content.Context;

/**
 * 上下文
 */
public abstract class H5BaseApp {
    public static boolean isDebug = false;
    protected static Context mContext;

    public static Context getContext() {
        return mContext;
    }
}
