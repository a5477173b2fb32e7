/*
 * Sets up one WebView to host H5 pages over a JavaScript bridge. initWebSettings applies settings
 * and removes three named JS interfaces. It then installs a chrome client that shows alerts as
 * dialogs and drives the progress bar, sets the bridge client, and registers plugins. Plugins are
 * an optional one passed in plus each onload entry from ConfigXmlParser, built by reflection.
 * setCookies replaces WebView cookies with the given okhttp cookies, scoped to the service base
 * URL. A static flag shared by all instances turns interceptor caching off. onDestroy nulls every
 * reference, so the instance cannot be used afterwards.
 */
package com.brinevik.mobile.h5core.h5container;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.R;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.ytui.widget.dialog.YTAlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import okhttp3.Cookie;

public class YTWebViewManage {
    public static final String TAG = "YTWebViewManage";

    private Activity activity;
    private YTWebViewJsbridgeClient jsbridgeClient;
    private WebView webView;
    private List<Cookie> cookies = null;
    private ProgressBar progressBar = null;
    /**
     * True means the cache interceptor is bypassed. It starts false, so caching is on until
     * h5CacheSwitch(false) is called.
     */
    private static boolean h5CacheDisabled;

    public YTWebViewManage(Activity activity, WebView webView, YTWebViewJsbridgeClient jsbridgeClient,
                           ProgressBar progressBar) {
        this.activity = activity;
        this.webView = webView;
        this.jsbridgeClient = jsbridgeClient;
        this.progressBar = progressBar;
    }

    private void clearJsInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * The client is set first, then the passed plugin, then the config-file plugins. A config
     * entry with the same handler name is therefore registered after the passed plugin.
     */
    private void attachClient(YTBasePlugin plugin) {

        webView.setWebViewClient(jsbridgeClient);
        if (plugin != null) {
            registerPlugin(plugin);
        }
        loadPlugins();
    }

    /**
     * 将 cookie 写入 WebView，传入 null 时清除全部 cookie
     */
    private void syncCookies(List<Cookie> cookies) {
        // createInstance must run before the CookieSyncManager.getInstance call below, which
        // throws if no instance was ever created.
        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                // A cookie named sid with value 42 and domain d becomes "sid=42;domain=d". Path
                // and expiry are dropped, and every cookie is set against the service base URL
                // whatever its own domain is.
                String sessionstring = cookies.get(i).name() + "=" + cookies.get(i).value() + ";domain=" + cookies.get(i).domain();
                cookieManager.setCookie(ServiceUrlManager.getServiceBaseUrl(), sessionstring);
                Logs.d(TAG, "sessionstring----->" + sessionstring);
            }
        } else {
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * null 的时候，表示回退到默认的 chrome client，使用默认的系统自带的控件来处理。
     * 自定义了 Chrome client 之后，支持 JavaScriptAlert 以及 webview 控制进度条等。
     */
    private void setupChromeClient(boolean useCustomChromeClient) {
        webView.setWebChromeClient(useCustomChromeClient ? new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // Returning true tells WebView the alert is handled here. The page stays blocked
                // until result.confirm runs, and the OK button is the only way to reach it because
                // the dialog cannot be cancelled.
                YTAlertDialog alertDialog = new YTAlertDialog(activity).setMessage(message).setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });

                alertDialog.setCancelable(false);
                alertDialog.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 加载进度改变后，如果已经等于100%，就直接隐藏 progressbar
                if (progressBar != null) {
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // Visibility is only changed when needed. For example, progress 35 shows
                        // the bar at 35, and a later 100 hides it.
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                }
            }

        } : null);
    }

    /**
     * setCookies calls this before writing the new list, so cookies from an earlier call do not
     * remain.
     */
    private void clearCookies() {
        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     *
     * 注册本地plugin
     *
     */
    private void registerPlugin(YTBasePlugin plugin) {
        jsbridgeClient.registerHandler(plugin.pluginName(), plugin);
    }

    private void loadPlugins() {
        ConfigXmlParser parser = new ConfigXmlParser();

        parser.parse(activity);

        List<YTPluginEntry> entries = parser.getPluginEntries();

        for (YTPluginEntry entry : entries) {
            try {
                if (entry.onload) {
                    // The class must extend YTBasePlugin and have a public constructor taking
                    // (Activity, WebViewJavascriptBridgeClient). Entries with onload false are
                    // skipped.
                    YTBasePlugin plugin = (YTBasePlugin) Class.forName(entry.pluginClass).getConstructor(Activity.class, WebViewJavascriptBridgeClient.class).newInstance(activity, jsbridgeClient);
                    jsbridgeClient.registerHandler(entry.pluginName, plugin);
                }
            } catch (ClassNotFoundException e) {
                // Each caught reflection failure is logged and only that entry is skipped; the
                // loop goes on to the next one.
                Logs.e("ClassNotFoundException", e.getMessage(), e);
            } catch (NoSuchMethodException e) {
                Logs.e("NoSuchMethodException", e.getMessage(), e);
            } catch (IllegalAccessException e) {
                Logs.e("IllegalAccessException", e.getMessage(), e);
            } catch (InvocationTargetException e) {
                Logs.e("InvocationTargetException", e.getMessage(), e);
            } catch (InstantiationException e) {
                Logs.e("InstantiationException", e.getMessage(), e);
            }
        }
    }

    /**
     * Despite the name, true here means caching is disabled.
     */
    public static boolean geth5CacheSwitch(){
        return h5CacheDisabled;
    }


    /**
     * The argument is inverted into the flag: h5CacheSwitch(true) stores false, so
     * YTWebViewJsbridgeClient uses the interceptor.
     */
    public static void h5CacheSwitch(boolean enable) {
        h5CacheDisabled = !enable;
    }

    /**
     * Settings are applied first and attachClient runs last, so plugins are registered only after
     * the bridge client is installed. plugin may be null.
     */
    public void initWebSettings(YTBasePlugin plugin) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setNeedInitialFocus(false);
        // WebView's own HTTP cache is not used, which leaves the interceptor as the only cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // These two file-URL settings exist only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setSavePassword(false);
        // 19 及以上开启硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        webView.setFocusable(true);
        webView.setLongClickable(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Returning true consumes the long press, so WebView's default long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        clearJsInterfaces();
        setupChromeClient(true);
        attachClient(plugin);
    }

    public void onDestroy() {
        // The page's Fw.stop() is invoked before loading stops. All fields are null afterwards, so
        // any later call on this instance fails.
        webView.loadUrl("javascript:Fw.stop()");
        webView.stopLoading();
        activity = null;
        progressBar = null;
        jsbridgeClient = null;
        webView = null;
    }

    public void setCookies(List<Cookie> cookies) {
        // Passing null clears the cookies twice and leaves none set.
        clearCookies();
        this.cookies = cookies;
        syncCookies(this.cookies);
    }

    public void setWebContentsDebuggingEnabled(boolean enabled) {
        // WebView.setWebContentsDebuggingEnabled exists only from API 19. The flag is static, so
        // it applies to every WebView in the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
