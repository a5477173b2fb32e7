/*
 * Static screen helpers. One reads the default display's height in pixels. The other reads the
 * status bar height through reflection on the platform's internal dimension resources and returns
 * -1 when that fails.
 */
package com.brinevik.android.widget.keyboard.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 获取屏幕尺寸帮助类
 */
public class ScreenUtil {

	/**
	 * 获取屏幕高度.
	 *
	 * @param context
	 *            the context
	 * @return 屏幕高度(像素)
	 */
	public static int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * 获取状态栏高度
	 *
	 * @param context
	 *            the context
	 * @return the statusBarHeight,失败时返回-1
	 */
	public static int getStatusBarHeight(Context context) {
		int result = -1;
		try {
			// The status bar's resource id is read from a public field of an instance of the
			// internal class, and parsed from its string form.
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimen = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(dimen).toString());
			result = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
