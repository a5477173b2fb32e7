/*
 * Adapts the shared jsbridge WebView client for H5 container pages: it shows a readable alert for
 * load errors and, when a page finishes, copies the page title into the top bar and rebinds the
 * bar's back and close buttons. Page loading and URL routing stay with the superclass; this class
 * only reacts to the callbacks WebView delivers. The top-bar manager may be null, and then every
 * top-bar step is skipped. The activity given at construction is the one the bar buttons finish.
 */
package com.brinevik.mobile.biz.h5.container;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.util.H5BaseApp;
import com.brinevik.mobile.h5core.h5cache.intereceptor.H5CacheInterceptor;
import com.brinevik.mobile.h5core.h5container.YTWebViewJsbridgeClient;
import com.brinevik.mobile.h5core.h5container.callback.WebViewLoadingCallback;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.ytui.widget.dialog.YTAlertDialog;

/**
 * webView通过jsbridge与Android通信
 *
 */
public class WebViewJsbridgeClient extends YTWebViewJsbridgeClient {

    public static final String TAG = "WebViewJsbridgeClient";
    private itemOnClick listener;
    private Activity activity;
    private YTWebTopBarManage topBarManage;

    /**
     * The activity and top-bar manager are kept for the page-finished handling;
     * WebViewNetworkFragment passes null for the manager.
     */
    public WebViewJsbridgeClient(WebView webView, H5CacheInterceptor cacheInterceptor,
                                 WebViewLoadingCallback loadingCallback, Activity activity, YTWebTopBarManage topBarManage) {
        super(webView, cacheInterceptor, loadingCallback);
        this.activity = activity;
        this.topBarManage = topBarManage;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        if (H5BaseApp.isDebug) {
            handler.proceed();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);// 由super判断决定是否进行跳转
    }

    //加载出错时弹框提示并返回上一页
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {//访问webview出错
        // Starts from the generic message. Each later check compares against a distinct
        // WebViewClient error constant, so at most one of them replaces it, and any other code
        // keeps the generic text.
        String msg = "未知错误";

        if (errorCode == ERROR_BAD_URL) {
            msg = "URL 格式错误";
        }
        if (errorCode == ERROR_TIMEOUT) {
            msg = "网络连接超时";
        }
        if (errorCode == ERROR_HOST_LOOKUP) {
            msg = "服务器绑定或代理失败";
        }
        if (errorCode == ERROR_AUTHENTICATION) {
            msg = "用户认证失败";
        }
        if (errorCode == ERROR_PROXY_AUTHENTICATION) {
            msg = "用户代理验证失败";
        }
        if (errorCode == ERROR_CONNECT) {
            msg = "连接服务器失败";
        }

        // A dialog needs an activity window, so the alert appears only when the WebView's context
        // is an Activity; it has a single OK button and cannot be cancelled by back or an outside
        // touch.
        if (webView.getContext() instanceof Activity) {
            YTAlertDialog dialog = new YTAlertDialog(webView.getContext());
            dialog.setMessage(msg);
            dialog.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            dialog.setCancelable(false);
            dialog.show();
        }
        // Going back runs whether or not the dialog appeared and does not wait for OK, so the
        // failed entry is left at once; on the first page of history nothing happens.
        if (view.canGoBack()) {
            view.goBack();
        }
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);
        String title = view.getTitle();

        // 本地资源页面不处理标题，其他页面使用网页标题并设置返回按钮
        if (url.contains(ServiceUrlManager.getResourceBaseUrl())) {
        } else if (!TextUtils.isEmpty(title) && !url.contains(title) && !title.startsWith("http")) {
            showUrlTitle(title);
            if (topBarManage != null) {
                // The icon is captured now, but the JS function name is read again on each click,
                // so a later change to the left function takes effect without rebinding.
                final String leftJsIcon = topBarManage.getLeftJsIcon();
                topBarManage.setLeftImg(true, leftJsIcon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String leftJsFunc = topBarManage.getLeftJsFunc();
                        // Both go-back names step back through history and finish the activity
                        // only at the first page; "webViewClose" and an empty name finish straight
                        // away, and any other name makes the click do nothing.
                        if ("webViewGoBack".equals(leftJsFunc) || "webViewGoBack_ShowClose".equals(leftJsFunc)) {
                            if (view.canGoBack()) {
                                view.goBack();
                            } else {
                                activity.finish();
                            }
                        }
                        if ("webViewClose".equals(leftJsFunc)) {
                            activity.finish();
                        }
                        if ("".equals(leftJsFunc)) {
                            activity.finish();
                        }
                    }
                });
                // Cancel always closes the whole page, whatever the history holds.
                topBarManage.setLeftCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }
        }

    }

    /**
     * Titles that contain "blank" or "网页" are dropped before the rest reach the top bar; a null
     * manager drops every title.
     */
    public void showUrlTitle(String title) {
        //title为空、为blank或包含网页时不设置标题
        if (
                TextUtils.isEmpty(title) || title.contains("blank") || title.contains("网页")
        ) {
        } else {
            if (topBarManage != null) {
                topBarManage.initTopTitle(title);
            }
        }
    }

    public interface itemOnClick {
        void itemclick(WebView webView, String value);
    }

}
