/*
 * Shows a network URL in a WebView inside the bottom-sheet activity, with an optional top bar,
 * cookies from the app's HTTP client and a page-title plugin bound to the bar. Every setting is
 * read from the arguments WebViewNetworkActivity sets: initView builds the top bar and WebView,
 * and initData loads the URL. Loading progress goes to the host's ProgressDialogListener. A
 * connectivity receiver registered in onResume and unregistered in onPause closes the page a few
 * seconds after the network is lost. The back key is either disabled, handed to the page's
 * left-button JS function or left to the default.
 */
package com.brinevik.mobile.biz.h5.container;

import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.listener.ProgressDialogListener;
import com.brinevik.mobile.biz.h5.plugin.topbar.InitPageTitleNetworkPlugin;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.biz.h5.receiver.NetBroadcastReceiver;
import com.brinevik.mobile.framework.app.fragment.YTBaseFragment;
import com.brinevik.mobile.h5core.h5cache.intereceptor.H5BaseCacheInterceptor;
import com.brinevik.mobile.h5core.h5container.YTWebViewJsbridgeClient;
import com.brinevik.mobile.h5core.h5container.YTWebViewManage;
import com.brinevik.mobile.h5core.h5container.callback.WebViewLoadingCallback;
import com.brinevik.mobile.network.http.APPRestClient;
import com.brinevik.mobile.ytui.utils.NormalImBarTopChange;

import java.util.Timer;
import java.util.TimerTask;

public class WebViewNetworkFragment extends YTBaseFragment {

	private WebView webView;
	private ProgressBar progressbar;
	private ProgressDialogListener fragmentListener;
	private YTWebTopBarNetworkManage topBarManage;
	private YTWebViewJsbridgeClient jsbridgeClient; // 添加拦截的过程以及相关操作。
	private boolean isKeybackEnable = true;//控制是否使用back功能，默认为true
	private ImageView iv_net;
	private Button btn_reload;
	private NetBroadcastReceiver receiver;
	private IntentFilter filter;
	private int showHeader;
	private YTWebViewManage webViewManage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WebView.enableSlowWholeDocumentDraw has to run before any WebView is created, so it runs
		// here, before the fragment's layout holding the WebView is inflated. It lets the whole
		// page be drawn, not just the visible part, which NEED_CUT_FULL_SCREE requests.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Bundle bundle = getArguments();
			if (bundle != null && bundle.getBoolean(WebViewNetworkActivity.NEED_CUT_FULL_SCREE)) {
				WebView.enableSlowWholeDocumentDraw();
			}
		}
	}

	/**
	 * 返回页面布局
	 */
	@Override
	public int getContentLayout() {
		return R.layout.zjrcu_webview_network;
	}

	// 初始化控件
	@Override
	protected void initView() {
        iv_net = (ImageView) findViewById(R.id.iv_net);
        btn_reload = (Button) findViewById(R.id.btn_reload);

		View header = findViewById(R.id.layout_top_bar);
		// Arguments are required here; WebViewNetworkActivity adds this fragment only when it has
		// extras. showHeader defaults to 1 (shown), and values other than 0 or 1 keep the layout's
		// own visibility.
		Bundle bundle = getArguments();
		showHeader = bundle.getInt("showHeader", 1);
		String title = bundle.getString("title");
		String flag = bundle.getString("flag");
		int showOrNot = bundle.getInt("showOrNot");
		bundle.getString("callBack");

		if (header != null) {
			if (showHeader == 1) {
				header.setVisibility(View.VISIBLE);
			} else if (showHeader == 0) {
				header.setVisibility(View.GONE);
			}
			// The top bar is built only if the layout has one, so topBarManage can stay null; its
			// left button closes the hosting activity.
			topBarManage = new YTWebTopBarNetworkManage(activity, header);
			topBarManage.initTopTitle(title);
			topBarManage.setTitleImg(showOrNot);
			topBarManage.setLeftImg(flag, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			// When the activity uses an immersion bar, the header is adjusted to sit below the
			// status bar area.
			if (activity.isInitImmersionBar()) {
				NormalImBarTopChange.changNormalTopView(activity, header);
			}
		}

		if (activity instanceof ProgressDialogListener) {
			fragmentListener = (ProgressDialogListener) activity;
		}

		progressbar = (ProgressBar) findViewById(R.id.pbLoading);
		//创建一个实现了WebViewLoadingCallback的对象。
		webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(getResources().getColor(R.color.webview_background));
		// The client gets a null top-bar manager, so its own title and button handling does
		// nothing here; titles reach the bar through the plugin below. The loading callback
		// forwards to the activity's dialog and is skipped once the activity is finishing.
		jsbridgeClient = new WebViewJsbridgeClient(webView, new H5BaseCacheInterceptor(), new WebViewLoadingCallback() {
			@Override
			public void showWaitPanel() {
				if (fragmentListener != null && !activity.isFinishing()) {
					fragmentListener.showProgressDialog(null);
				}
			};
			@Override
			public void hideWaitPanel() {
				if (fragmentListener != null && !activity.isFinishing()) {
					fragmentListener.dismissProgressDialog();
				}
			};
		}, activity, null);
		// The cookie list from the app's REST client is copied into the WebView, so requests from
		// the page carry the same cookies as the HTTP interface.
		webViewManage = new YTWebViewManage(activity, webView, jsbridgeClient, null);
		// 将HTTP接口获取到的Cookie列表设置给WebView。
		webViewManage.setCookies(APPRestClient.getCookies());

		// The plugin receives topBarManage, which is null when the layout has no top bar.
		InitPageTitleNetworkPlugin initPageTitlePlugin = new InitPageTitleNetworkPlugin(activity, jsbridgeClient);
		initPageTitlePlugin.setTopBarManage(topBarManage);
		//初始化WebView设置并注册标题插件
		webViewManage.initWebSettings(initPageTitlePlugin);

	}

	@Override
	protected void initAction() {
		networkReceiver();
	}

	private void networkReceiver() {
		receiver = new NetBroadcastReceiver();
		filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Receiver and filter are kept in fields because onPause and onResume unregister and
		// register the same pair.
		activity.registerReceiver(receiver, filter);
		receiver.setNetConnectedListener(new NetBroadcastReceiver.NetConnectedListener() {
			@Override
			public void netContent(boolean isConn) {
				if (!isConn) {//如果为false，无网络状态，提示没网后关闭页面
					Toast.makeText(activity, "无网络状态，请检查网络设置。", Toast.LENGTH_LONG).show();
					// When the connection is lost, a toast is shown and the activity finishes 3000
					// ms later on the Timer's own thread; a reconnect within those 3 seconds does
					// not cancel it.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							activity.finish(); // 结束当前活动
						}
					}, 3000);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			String url = bundle.getString(WebViewNetworkActivity.NAME_URL);
			// The back key stays enabled unless the extra is explicitly false.
			isKeybackEnable = bundle.getBoolean(WebViewNetworkActivity.NAME_KEYBACK_USE, true);
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Disabled back is consumed, so nothing happens. When a left-button JS function is
			// set, it goes to the page through the top bar's callback, and the key is consumed
			// even when isFastDoubleClick suppresses a repeat. Only with no function does default
			// back handling run.
			if (isKeybackEnable == false) {
				return true;
			} else {
				String leftJsFunc = topBarManage.getLeftJsFunc();
				if (!StringUtil.isEmpty(leftJsFunc)) {

					if (!isFastDoubleClick()) {
						topBarManage.getResponseCallback().onCallback(leftJsFunc);
					}
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
	public int getScreenHeight() {
		Point screenSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		return screenSize.y;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is not left registered while
		// the page is in the background.
		activity.unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any loading dialog still showing and releases the WebView through its manager.
		fragmentListener.dismissProgressDialog();
		webViewManage.onDestroy();
	}
}
