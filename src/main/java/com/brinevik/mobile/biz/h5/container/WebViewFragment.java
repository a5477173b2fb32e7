/*
 * Shows one H5 page in a WebView and connects it to the native container. initView finds the views
 * and sets the top bar from the showHeader argument. It then creates the JS bridge client,
 * YTWebViewManage with the app's HTTP cookies and a page-title plugin, along with a
 * WebChromeClient that turns file-input requests into a system content chooser. initAction
 * registers a connectivity receiver that swaps the WebView for an offline image and reload button,
 * and onPause and onResume unregister and register that same receiver. initData then loads the URL
 * from the arguments, so initView must already have created the WebView. Back keys, file-chooser
 * results and history navigation share the webView and upload callback fields.
 */
package com.brinevik.mobile.biz.h5.container;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.biz.h5.listener.ProgressDialogListener;
import com.brinevik.mobile.biz.h5.plugin.topbar.InitPageTitlePlugin;
import com.brinevik.mobile.biz.h5.receiver.NetBroadcastReceiver;
import com.brinevik.mobile.framework.app.fragment.YTBaseFragment;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.h5core.h5cache.intereceptor.H5BaseCacheInterceptor;
import com.brinevik.mobile.h5core.h5container.YTWebViewJsbridgeClient;
import com.brinevik.mobile.h5core.h5container.YTWebViewManage;
import com.brinevik.mobile.h5core.h5container.callback.WebViewLoadingCallback;
import com.brinevik.mobile.network.http.APPRestClient;
import com.brinevik.mobile.ytui.utils.NormalImBarTopChange;

import java.util.Timer;

/**
 * webView Fragment : 承载页面功能
 */
public class WebViewFragment extends YTBaseFragment {

    /**
     * Read from the NAME_URL argument in initData and passed straight to loadUrl.
     */
    private String url = null; //当前加载页面 URL
    private WebView webView;   // WebView
    private ProgressDialogListener fragmentListener; //loading UI Listener
    private YTWebTopBarManage topBarManage;    //顶部导航条管理类
    private long timeout = 30 * 1000;
    private Timer timer;
    /**
     * 1 shows the top bar and 0 hides it; any other value keeps the visibility set in the layout.
     */
    private int showHeader;
    private YTWebViewJsbridgeClient jsbridgeClient;
    private ProgressBar progressbar;
    private boolean isKeybackEnable = true; //是否打开机械返回键功能

    private ImageView iv_net;
    private Button btn_reload;
    private NetBroadcastReceiver receiver;
    private IntentFilter filter;

    //用于文件上传
    private ValueCallback<Uri> uploadMessage;
    /**
     * The openFileChooser overloads fill uploadMessage, while onShowFileChooser fills this array
     * form; each is set back to null once it has received a value.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Shared by openImageChooserActivity and onActivityResult so the chooser's answer can be
     * recognised.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    private Uri imageUri;
    private YTWebViewManage webViewManage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // enableSlowWholeDocumentDraw exists from API 21 and must be called before any WebView is
        // created; it makes the WebView draw the whole document and not only the visible part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle cutBundle = getArguments();
            if (cutBundle != null && cutBundle.getBoolean(WebViewActivity.NEED_CUT_FULL_SCREE)) {
                WebView.enableSlowWholeDocumentDraw();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the change here; WebViewActivity's own handler is the one that recreates the
        // activity.
        int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            //开启深色模式
            case Configuration.UI_MODE_NIGHT_YES:
                Log.e("=======","=====开启夜间模式====");
                break;
            //关闭深色模式
            case Configuration.UI_MODE_NIGHT_NO:
                Log.e("=======","=====关闭夜间模式====");
                break;
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.zjrcu_webview;
    }

    @Override
    protected void initView() {
        iv_net = (ImageView) findViewById(R.id.iv_net);
        btn_reload = (Button) findViewById(R.id.btn_reload);
        View topbar = findViewById(R.id.layout_top_bar);
        // With no "showHeader" argument the default 1 applies, so the top bar is shown.
        showHeader = getArguments().getInt("showHeader", 1);
        if (topbar != null) {
            if (showHeader == 1) {
                topbar.setVisibility(View.VISIBLE);
            } else if (showHeader == 0) {
                topbar.setVisibility(View.GONE);
            }
            //初始化TopBar管理类对象
            topBarManage = new YTWebTopBarManage(activity, topbar);
            if (activity.isInitImmersionBar()) {
                NormalImBarTopChange.changNormalTopView(activity, topbar);
            }
        }

        //外部listener不进行监听时置空
        if(activity instanceof ProgressDialogListener){
            // If the activity is not a ProgressDialogListener, the loading callbacks below do
            // nothing, because they check fragmentListener for null.
            fragmentListener = (ProgressDialogListener) activity;
        }
        progressbar = (ProgressBar) findViewById(R.id.pbLoading);
        webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(getResources().getColor(R.color.webview_background)); //设置背景色
        Log.d("LayoutAlgorithm", webView.getSettings().getLayoutAlgorithm().name());


        //WebView 及插件初始化操作
        jsbridgeClient = new WebViewJsbridgeClient(webView,
                new H5BaseCacheInterceptor(), new WebViewLoadingCallback() {
            @Override
            public void showWaitPanel() {
                // The finishing check keeps the loading dialog from being shown or dismissed on an
                // activity that is closing.
                if (fragmentListener != null && !activity.isFinishing()) {
                    fragmentListener.showProgressDialog(null);
                }
            }

            @Override
            public void hideWaitPanel() {
                if (fragmentListener != null && !activity.isFinishing()) {
                    fragmentListener.dismissProgressDialog();
                }
            }
        }, activity, topBarManage);

        webViewManage = new YTWebViewManage(activity,
                webView, jsbridgeClient, null);
        // Cookies from the app's HTTP client reach the WebView manager before initData loads any
        // page.
        webViewManage.setCookies(APPRestClient.getCookies());
        InitPageTitlePlugin pageTitlePlugin = new InitPageTitlePlugin(activity, jsbridgeClient);
        // The title plugin shares topBarManage, which may be null, and is passed to
        // initWebSettings below.
        pageTitlePlugin.setTopBarManage(topBarManage);

        if (topBarManage != null) {
            //如果执行了左侧按钮的回调函数，则不会执行后面的事件
            String leftJsIcon = topBarManage.getLeftJsIcon();
            topBarManage.setLeftImg(true, leftJsIcon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String leftJsFunc = topBarManage.getLeftJsFunc();
                    // Only an empty left function finishes the activity; with a non-empty one this
                    // listener does nothing.
                    if ("".equals(leftJsFunc)) {//没有JS时
                        activity.finish();//直接关闭页面
                    }
                }
            });
        }

        //初始化 WebSettings
        webViewManage.initWebSettings(pageTitlePlugin);

        //处理文件上传
        webView.setWebChromeClient(new WebChromeClient() {
            // These overloads carry no @Override because openFileChooser is not in the public
            // WebChromeClient API; each one only stores the single-Uri callback and opens the
            // chooser.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }


            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells the WebView that the callback will be answered;
                // onActivityResult later passes it a value or null.
                return true;
            }
        });

}

    @Override
    protected void initAction() {
        /**
         * 跳转H5加载页面前，判断网络状态，无网络则显示断网，网络正常则显示H5
         */
        // 跳转H5前注册该接受者
        receiver = new NetBroadcastReceiver();
        // CONNECTIVITY_ACTION reports network changes; onPause and onResume reuse this receiver
        // and filter.
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(receiver, filter);
        receiver.setNetConnectedListener(new NetBroadcastReceiver.NetConnectedListener() {
            @Override
            public void netContent(boolean isConnect) {
                if (!isConnect) {
                    // INVISIBLE, unlike GONE, keeps the WebView's layout space while the offline
                    // image and reload button are shown.
                    webView.setVisibility(View.INVISIBLE);
                    iv_net.setVisibility(View.VISIBLE);
                    btn_reload.setVisibility(View.VISIBLE);
                    // Each disconnect sets a new click listener, replacing the previous one.
                    btn_reload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConnectivityManager cm =
                                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 移动网络 4g
                            NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// wifi网络
                            // A reload needs mobile or Wi-Fi to be connected; a missing
                            // NetworkInfo counts as not connected.
                            if ((mobNetInfo == null || !mobNetInfo.isConnected())
                                    && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                                Toast.makeText(activity, "当前网络未连接", Toast.LENGTH_SHORT).show();
                            } else {
                                webView.setVisibility(View.VISIBLE);
                                iv_net.setVisibility(View.GONE);
                                btn_reload.setVisibility(View.GONE);
                                // The page is not reloaded by URL; the page's own YT.refreshPage
                                // JavaScript function is called instead.
                                webView.loadUrl("javascript:YT.refreshPage()");
                            }
                        }
                    });
                } else {
                    // On reconnect the page is restored only when the offline view is showing,
                    // judged by the reload button's visibility, so an ordinary connect event
                    // changes nothing.
                    if (btn_reload.getVisibility() == View.VISIBLE) {
                        webView.setVisibility(View.VISIBLE);
                        iv_net.setVisibility(View.GONE);
                        btn_reload.setVisibility(View.GONE);
                        webView.loadUrl("javascript:YT.refreshPage()");
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString(WebViewActivity.NAME_URL);

            // 按压页面是否返回
            isKeybackEnable = bundle.getBoolean(WebViewActivity.NAME_KEYBACK_USE, true);
            // Loads the URL that WebViewActivity put under NAME_URL, including one taken from a
            // launch URI's param.
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //禁用返回键时直接消费事件
            if(!isKeybackEnable)
                return true;
            //当点击了左侧按钮且包括 jsFunc
            String leftJsFunc = topBarManage.getLeftJsFunc();
            // A non-empty left JS function takes over the back key: it is sent to the page unless
            // isFastDoubleClick reports a quick repeat, and the key is consumed either way.
            if (!StringUtil.isEmpty(leftJsFunc)) {
                if (!isFastDoubleClick()) {
                    topBarManage.getResponseCallback().onCallback(leftJsFunc);
                }
                return true;
            }
        }
        // Other keys, and back with no left function, go to the base class.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取当前屏幕高度
     * @return current screen height
     */
    public int getScreenHeight() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // y of the default display's size in pixels, as filled in by getSize.
        return size.y;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands cleanup to the manager that initView created.
        webViewManage.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver that initAction and onResume register; unregisterReceiver
        // throws IllegalArgumentException if the receiver is not registered at that moment.
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.registerReceiver(receiver, filter);
    }


    private void openImageChooserActivity() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // Calling startActivityForResult on the fragment sends the answer to this fragment's
            // onActivityResult with FILE_CHOOSER_RESULT_CODE.
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        //上传文件

        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // No callback is pending, so there is nothing to answer.
            if (null == uploadMessage && null == uploadMessageAboveL) return;

            // A cancel or a missing intent gives null, which tells the WebView that the chooser
            // was dismissed without a file.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

            // When both callbacks are set, the array one wins and builds its own result from the
            // intent.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        }else{
            // For any other request code, a pending callback is answered with null so the page's
            // file input is not left waiting; the single-Uri callback is checked first.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            } else if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }

        }

    }

    //选择结果以 Uri[] 的方式返回给 JS
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null on cancel or when there is no intent, so the page receives no files.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as ClipData with one Uri per item; for example, three
                // selected files give an array of length 3.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string replaces the ClipData array, so when both are present only that
                // single Uri is returned.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so the callback is not answered twice and the next chooser request starts fresh.
        uploadMessageAboveL = null;
    }

    /**
     * 返回上一个界面
     * @return 是否在 WebView 内返回
     */
    public boolean gotoBack(){
        // true means the step happened inside the WebView; callers finish the activity when it
        // returns false.
        if(webView.canGoBack()){
            webView.goBack();
            return true;
        }else {
            return false;
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache(){
        if(webView!=null){
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            //清除所有cookie
            CookieManager.getInstance().removeAllCookie();
            //清除历史记录
            webView.clearHistory();
            //清除表单数据
            webView.clearFormData();
            // The true argument also removes the cache's disk files, not only the in-memory cache.
            webView.clearCache(true);
        }
    }

    public void setTopBarVisibility(boolean visibility){
        // Works on the view held by the top bar manager: VISIBLE for true, and GONE, which gives
        // up layout space, for false.
        if(topBarManage.getTopBarView() != null){
            if(visibility){
                topBarManage.getTopBarView().setVisibility(View.VISIBLE);
            }else {
                topBarManage.getTopBarView().setVisibility(View.GONE);
            }
        }
    }
}
