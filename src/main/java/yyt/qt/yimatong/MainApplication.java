/*
 * Sets the H5 SDK application base up with the default config provider. After the base setup it
 * registers the yimatong scheme on the ZjnxApp instance, and it reports debug mode from the
 * manifest's debuggable flag.
 */
package yyt.qt.yimatong;

import android.content.pm.ApplicationInfo;

import com.brinevik.mbank.sdk.DefaultConfigProvider;
import com.brinevik.mbank.sdk.ZjnxApp;
import com.brinevik.mbank.sdk.ZjnxApplication;
import com.brinevik.mobile.framework.app.config.ConfigProvider;

/**
 * 宿主 Application：H5 SDK 的基础初始化，取得 ZjnxApp（上下文与本地存储），设置本应用的 Scheme
 */
public class MainApplication extends ZjnxApplication {

    /** 本应用的 Scheme（清单中 WebViewActivity 的 yimatong://） */
    public static final String THIRD_SCHEME = "yimatong";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, which performs the SDK's base setup.
        ZjnxApp.getInstance(this).setThirdScheme(THIRD_SCHEME);
    }

    @Override
    public ConfigProvider initConfig() {
        return new DefaultConfigProvider();
    }

    @Override
    public boolean isDebug() {
        // Debug follows the build's debuggable flag rather than a constant.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
