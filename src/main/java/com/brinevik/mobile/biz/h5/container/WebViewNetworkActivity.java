/*
 * Hosts a WebViewNetworkFragment in a bottom-anchored window whose height comes from intent
 * extras, and provides the fragment's progress dialog. The intent's extras become the fragment's
 * arguments, so the URL and flags named by the NAME_ constants pass from the launcher to the
 * fragment unchanged. Activity results and permission results are forwarded to the H5 plugin
 * helpers, so plugins started from the page get their answers. A change of night mode recreates
 * the page with the matching theme.
 */
package com.brinevik.mobile.biz.h5.container;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.listener.ProgressDialogListener;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.framework.app.activity.YTFragmentActivity;
import com.brinevik.mobile.h5core.h5container.H5PluginResultManager;
import com.brinevik.mobile.ytui.widget.shapeloading.YTLoadingDialog;

/**
 * 友网页面
 */

public class WebViewNetworkActivity extends YTFragmentActivity implements ProgressDialogListener {

	private RelativeLayout rl_fragments;// fragment父布局
	private FrameLayout fragments_contain;// 展示fragment的容器
	private YTLoadingDialog waitDialog;
	protected WebViewNetworkFragment weviewFragment;

	// 传值使用 将传递的对象转换为见下面名称的string类型（非数据类型）
	public static final String NAME_URL = "URL"; // 跳转url
	/**
	 * When true in the extras, the fragment turns on whole-document drawing for WebViews.
	 */
	public static final String NEED_CUT_FULL_SCREE = "NEED_CUT_FULL_SCREE";
	/**
	 * Holds a Class object, not a string; initData starts that activity on top of this one.
	 */
	public static final String NAME_JUMP_PAGE = "JUMP_PAGE";
	/**
	 * Boolean; false makes the fragment swallow the back key, and a missing value counts as true.
	 */
	public static final String NAME_KEYBACK_USE = "KEYBACK_USE";
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 根据夜间模式加载主题
		if (getDarkModeStatus(this)) {
			// The theme is set before super.onCreate so the views inflated afterwards use it. In
			// dark mode the loading dialogs also get a dark default background, a static setting
			// that stays in place for later dialogs.
			setTheme(R.style.main_dark_theme);
			YTLoadingDialog.setDefalutBg(R.drawable.loading_img_bg_shape);
		} else {
			setTheme(R.style.main_light_theme);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getContentLayout() {
		return R.layout.zjrcu_webview_contain_network;
	}

	@Override
	protected void initView() {
		// This local value, not the height field, sizes the window. "height" is in pixels and
		// "percentage" is a fraction of screen height.
		int height = getIntent().getIntExtra("height", 0);
		double percentage = getIntent().getDoubleExtra("percentage", 0);
		Window window = this.getWindow();
		WindowManager.LayoutParams layoutParam = window.getAttributes();
		layoutParam.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 未指定高度但指定了百分比时按屏幕高度百分比计算，否则使用指定高度
		if (height == 0 && percentage != 0) {
			if (percentage != 0 || height == 0) {
				// Example: height 0 and percentage 0.6 on a 2000 px display give 1200 px. Any
				// nonzero height wins over the percentage, and with neither extra the height is
				// set to 0 as given.
				layoutParam.height = (int) (getScreenHeight() * percentage);
			}
		} else {
			layoutParam.height = height;
		}
		// The window sits at the bottom at full width, and touches outside it do not close the
		// activity.
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(layoutParam);
		setFinishOnTouchOutside(false);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Every extra, including the URL, becomes the fragment's arguments; without extras no
			// fragment is added.
			weviewFragment = new WebViewNetworkFragment();
			weviewFragment.setArguments(bundle);
			changeFragment(weviewFragment, false, false);
			// The jump target starts after the fragment is queued, so returning from it lands on
			// this page.
			Class classJump = (Class) bundle.get(NAME_JUMP_PAGE);
			if (classJump != null) {
				Intent intent = new Intent(this, classJump);
				startActivity(intent);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// With no fragment on the stack the activity finishes directly; otherwise the framework's
		// back handling applies.
		if (fragmentCount() == 0) {
			finish();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void showProgressDialog(String message) {
		// The dialog is created once and reused; a new message replaces the text even while it is
		// showing, so repeated calls never stack dialogs.
		if (waitDialog == null) {
			waitDialog = new YTLoadingDialog(WebViewNetworkActivity.this);
		}
		waitDialog.setLoadingText(message);
		if (!waitDialog.isShowing())
			waitDialog.show();
	}

	@Override
	public void dismissProgressDialog() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the H5 plugin manager first, so a plugin that started an activity for a
		// result receives it by request code.
		H5PluginResultManager.getInstance().dispatchResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The same exit transition is also set in onStop.
		overridePendingTransition(R.anim.zjrcu_pop_enter_anim, R.anim.zjrcu_bottom_silent);
	}

	/**
	 * Display height in pixels, used for the percentage sizing.
	 */
	private int getScreenHeight() {
		Point screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);
		return screenSize.y;
	}

	@Override
	protected void onStop() {
		super.onStop();
		//设置转场动画
		overridePendingTransition(R.anim.zjrcu_pop_enter_anim, R.anim.zjrcu_bottom_silent);
	}

	/**
	 * 检查黑夜模式
	 *
	 * @param context
	 * @return boolean true 夜间模式 false 非夜间模式
	 */
	public static boolean getDarkModeStatus(Context context) {
		// Masking keeps only the night bits of uiMode, so the other UI mode flags are ignored.
		int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return mode == Configuration.UI_MODE_NIGHT_YES;
	}

	// 夜间模式切换时重建页面
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Turning night mode on or off recreates the activity so onCreate picks the matching theme
		// again; an undefined night state leaves the page as it is.
		switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
			case Configuration.UI_MODE_NIGHT_NO:
				Log.e("=======", "=====关闭夜间模式====");
				recreate();
				break;

			case Configuration.UI_MODE_NIGHT_YES:
				Log.e("=======", "=====开启夜间模式====");
				recreate();
				break;
		}
	}

}
