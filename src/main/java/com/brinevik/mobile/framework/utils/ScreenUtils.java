/*
 * Reads screen size and status bar height in pixels from the context's resources.
 */
package com.brinevik.mobile.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 描述：屏幕尺寸工具（像素）
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // These display metrics follow the current orientation, so width and height swap on
        // rotation.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** 状态栏高度，取不到时为 0 */
    public static int getStatusHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; an id of 0 means it was
        // not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
