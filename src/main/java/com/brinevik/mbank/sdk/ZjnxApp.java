/*
 * Sets up the H5 container SDK for the host app through a process-wide singleton built from a
 * Context, which init() then uses to configure logging, the image loader, the title bar, the
 * network clients, the loading dialog and the H5 cache switch. setDebug and setUseH5Cache only
 * take effect if called before init(), because init reads them once. The network setup puts a
 * trust manager built from the system's default CA store into both REST clients. It also registers
 * listeners that build the common body parameters and the header parameters afresh on each call.
 */
package com.brinevik.mbank.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.ipv6test.APPRestIpv6Client;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.biz.h5.sdk.ZjnxConfig;
import com.brinevik.mobile.biz.h5.util.DeviceUtil;
import com.brinevik.mobile.biz.h5.util.H5BaseApp;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;
import com.brinevik.mobile.framework.utils.AndroidUtil;
import com.brinevik.mobile.h5core.h5container.YTWebViewManage;
import com.brinevik.mobile.network.SysDateManager;
import com.brinevik.mobile.network.http.APPRestClient;
import com.brinevik.mobile.network.param.YTBaseRequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.brinevik.mobile.ytui.widget.shapeloading.YTLoadingDialog;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class ZjnxApp extends H5BaseApp {

    /**
     * Holds the server timestamp that ZjnxSdk stores after each successful sysdate request, before
     * it opens an H5 page.
     */
    public static String TIMELOCK= "";
    private static ZjnxApp instance;
    private final String TAG = "ZjnxApp";
    private boolean useH5Cache = true;

    /**
     * Private so instances come only from getInstance; the context goes into the inherited
     * mContext, which the static getContext returns.
     */
    private ZjnxApp(Context context) {
        mContext = context;
    }

    /**
     * The first call fixes the context and initialises SharedPreferenceUtil with it; later calls
     * return the same instance and ignore their argument, so passing the application context first
     * keeps an Activity from being held for the life of the process.
     */
    public static synchronized ZjnxApp getInstance(Context context) {
        if (null == instance) {
            synchronized (ZjnxApp.class) {
                if (null == instance) {
                    instance = new ZjnxApp(context);
                    SharedPreferenceUtil.init(context);
                }
            }
        }
        return instance;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 设置是否调试模式
     * @param debug
     */
    public void setDebug(boolean debug){
        // isDebug is inherited; init and initImageLoaderConfig read it, so it must be set before
        // init().
        isDebug = debug;
    }

    /**
     * 设置是否使用H5缓存
     * @param useH5Cache
     */
    public void setUseH5Cache(boolean useH5Cache) {
        this.useH5Cache = useH5Cache;
    }

    /**
     * 调用H5SDK的初始化方法
     */
    public void init() {
        // Verbose logging in debug mode, otherwise the logs are closed.
        if(isDebug) {
            Logs.setLogLevel(Log.VERBOSE);
        }else{
            Logs.closeLogs();
        }
        initImageLoaderConfig();  /* 图片缓存配置 */
        initTitleBar();
        // initExtend runs last, so a subclass that overrides it still gets the image loader and
        // title bar configured first.
        initExtend();
    }

    /**
     * 拓展初始化
     */
    protected void initExtend(){
        // Protected hook: a subclass override replaces the request config, loading dialog and
        // cache switch unless it calls super.
        initRequestConfig();  /* 网络请求配置 */
        initLoadingDialog();  /* 自定义加载动画 */
        // Passes the flag from setUseH5Cache, true by default, to the WebView manager.
        YTWebViewManage.h5CacheSwitch(useH5Cache);
    }

    private void initTitleBar() {
        // Container pages show a back icon and no close icon.
        ZjnxConfig.getInstance().setShowBackIcon(true);
        ZjnxConfig.getInstance().setShowCloseIcon(false);
    }

    /**
     * 调用H5SDK设置第三方Scheme
     * @param thirdScheme 第三方Scheme
     * scheme方式打开页面：第三方App调用: appName://WebViewActivity?param={"url":页面地址}
     */
    public void setThirdScheme(String thirdScheme){
        ZjnxConfig.getInstance().setThirdScheme(thirdScheme);
    }

    /**
     * 图片加载库配置
     */
    private void initImageLoaderConfig() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(false);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        // Power-of-two downsampling plus RGB_565 at 2 bytes per pixel instead of 4 means a
        // 1000x1000 image takes 2,000,000 bytes rather than 4,000,000.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
                mContext);
        // Memory cache is 2 * 1024 * 1024 = 2,097,152 bytes, about one such 1000x1000 RGB_565
        // bitmap; the disk cache is 50 MB capped at 100 files, each named by the MD5 of its image
        // URI.
        configBuilder.memoryCacheSize(2 * 1024 * 1024);
        configBuilder.diskCacheSize(50 * 1024 * 1024);
        configBuilder.diskCacheFileCount(100);
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configBuilder.imageDownloader(new BaseImageDownloader(mContext));
        configBuilder.defaultDisplayImageOptions(builder.build());
        if (isDebug)
            configBuilder.writeDebugLogs();
        ImageLoader.getInstance().init(configBuilder.build());
    }

    /**
     * 加载动画自定义
     */
    private void initLoadingDialog() {
        // Registers these drawables, the message string and the color as defaults for every
        // YTLoadingDialog created later, such as the one ZjnxSdk.startH5Page shows.
        YTLoadingDialog.setDefalutBg(R.drawable.loading_img_bg_shape);
        YTLoadingDialog.setDefalutLoadingImgRes(R.drawable.ui_loading_img);
        YTLoadingDialog.setDefalutTipInfo(R.string.ui_loading_msg);
        YTLoadingDialog.setDefalutTipInfoColor(R.color.black);
        // The dialog asks this listener for an Animator per ImageView; createAnimParam returns
        // null when the view is null or when setup throws before the animator exists.
        YTLoadingDialog.setLoadingInitListener(new YTLoadingDialog.ILoadingInitAnimator() {
            @Override
            public Animator createAnimator(ImageView imageView) {
                return createAnimParam(imageView);
            }
        });
    }

    private Animator createAnimParam(ImageView imageView) {
        ObjectAnimator animator = null;
        if (imageView != null) {
            try {
                imageView.setImageResource(R.drawable.loading_level_imges);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Animating imageLevel from 1 to 64 over 2000 ms steps the drawable through 63
                // level changes, about 32 per second, and restarts from 1 on each repeat.
                animator = ObjectAnimator.ofInt(imageView, "imageLevel", 1,
                        64);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                animator.setDuration(2 * 1000);
            } catch (Exception e) {
                // Failures are only logged, and the method returns whatever animator was built so
                // far, possibly null or partly configured.
                Logs.e("Exception", e.getMessage(), e);
            }
        }
        return animator;
    }

    // 使用系统默认的证书校验
    final X509TrustManager trustManager = getSystemTrustManager();

    /**
     * Takes the first X509TrustManager from the default TrustManagerFactory initialised with a
     * null KeyStore, which means the system's installed CA certificates; returns null if the
     * factory fails or none is X509.
     */
    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            Logs.e("ZjnxApp", e.getMessage(), e);
        }
        return null;
    }

    // default ssl Factory
    private SSLSocketFactory getDefaultSslFactory() {
        SSLSocketFactory sslSocketFacotry = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Each call builds a new TLS context whose only trust manager is the system one and
            // which has no client key managers; returns null if TLS is unavailable or init fails.
            sc.init(null, new X509TrustManager[] { trustManager },
                    new SecureRandom());
            sslSocketFacotry = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Logs.e("ZjnxApp", e.getMessage(), e);
        }
        return sslSocketFacotry;
    }

    /**
     * 网络请求的统一参数配置
     */
    private void initRequestConfig() {
        // 网络超时时间设置
        APPRestIpv6Client.initDefaultClient(30000, 20000, 20000);
        // 网络SSL安全性处理
        APPRestIpv6Client.setSSLSocketFactory(getDefaultSslFactory(), trustManager);
        // Both clients get the same trust manager but separate SSLSocketFactory instances, because
        // getDefaultSslFactory builds a new one per call; the hostname verifier below is set only
        // on the IPv6 client.
        APPRestClient.setSSLSocketFactory(getDefaultSslFactory(), trustManager);
        // 网络域名校验处理
        APPRestIpv6Client.setHostnameVerifier(new BrowserCompatHostnameVerifier());
        // 网络请求时用到的公共参数配置，以下只是示例，具体哪些公共参数由中心统一规定
        YTBaseRequestParams.setParamsInitListener(new YTBaseRequestParams.OnParamsInitListener() {
            @Override
            public Map<String, Object> onAddCommonParams() {
                // getCommonParams rebuilds the map on every call, so values such as REQ_TIME
                // reflect the time of that call rather than of init.
                return getCommonParams();
            }
        });
        /* 配置网关的参数 */
        APPRestIpv6Client.setGatewayInfo("1000", new String[] {},new String[]{"common/connect.do"} ,true);
        /* 配置网关的公共参数 */
        APPRestIpv6Client.setHeadParamsInitListener(new APPRestIpv6Client.OnHeadParamsInitListener() {
            @Override
            public Map<String, Object> onAddHeadParams(){
                // getHeadParams also builds a new map per call, so each call yields a new H_TIME
                // and H_NONCE.
                return getHeadParams();
            }
        });
        /* 是否使用加密算法*/
        APPRestIpv6Client.setEncryptionAlgorithm("NULL");
    }

    /**
     * 公共参数
     * @return
     */
    private Map<String, Object> getCommonParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Yields a 14-digit local timestamp from year down to second, taken from the device clock
        // in its default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = format.format(new Date(System.currentTimeMillis()));// new
        // Date()为获取当前系统时间
        params.put("REQ_TIME", date);
        if (PermissionHelper.isPermissionGranted(getContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE")) {
            try {
                String clientNo = DeviceUtil.getDeviceUUID(getContext());
                params.put("CLIENT_NO", clientNo);
            } catch (Throwable e) {
            }
        }
        String clientNo = DeviceUtil.getDeviceUUID(mContext);
        params.put("CLIENT_NO", clientNo);
        params.put("CLIENT_TYPE", "A");
        params.put("CLIENT_OS", "A");
        params.put("CLIENT_INFO", Build.BRAND + " " + Build.MODEL);
        params.put("CLIENT_VER_NO", AndroidUtil.getAppVersion(mContext));
        return params;
    }

    /**
     * 公共参数
     * @return
     */
    private Map<String, Object> getHeadParams() {
        Map<String, Object> params = new HashMap<>();
        // H_TIME is device epoch milliseconds as a decimal string, while H_TIME_OFFSET is put as
        // SysDateManager holds it, with no conversion.
        params.put("H_TIME", System.currentTimeMillis() + "");
        // Literal "1000", matching the gateway id set in initRequestConfig and
        // DefaultConfigProvider's APP_CHANNEL but not read from either.
        params.put("H_CHNL_ID", "1000");
        params.put("H_TIME_OFFSET", SysDateManager.H_TIME_OFFSET);
        // A fresh random UUID on each call.
        params.put("H_NONCE", UUID.randomUUID().toString());
        return params;
    }
}
