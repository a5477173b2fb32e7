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
		WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		return mDisplayMetrics.heightPixels;
	}

	/**
	 * 获取状态栏高度
	 *
	 * @param context
	 *            the context
	 * @return the statusBarHeight,失败时返回-1
	 */
	public static int getStatusBarHeight(Context context) {
		// -1 is returned whenever the reflective lookup fails, and callers subtract it directly.
		int result = -1;
		try {
			// Reads the platform's internal status_bar_height resource ID by reflection, then
			// resolves it to pixels for this context.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

}
