/*
 * Bootstraps the app process in a fixed order. onCreate runs the base class setup first, then
 * init, which sets up things that need no config object: the log level, the shared ImageLoader and
 * the title bar icons. initExtend runs last and reads getConfig() for service URLs, analytics and
 * crash upload, the HTTP client, the loading dialog and the H5 cache. The HTTP client gets
 * listeners that call getCommonParams and getHeadParams, and the loading dialog gets one that
 * calls createAnimParam. initExtend is protected, so a subclass may override it, but onCreate
 * still calls it after init.
 */
package com.brinevik.mbank.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.ipv6test.APPIpv6ResponseHandler;
import com.brinevik.mbank.sdk.ipv6test.APPRestIpv6Client;
import com.brinevik.mbank.sdk.ipv6test.AppJSResponseHandler;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.biz.h5.sdk.ZjnxConfig;
import com.brinevik.mobile.component.analytics.YTAnalytics;
import com.brinevik.mobile.component.analytics.crash.CrashTrackProcessor;
import com.brinevik.mobile.component.analytics.crash.CrashTracker;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.app.application.YTBaseApplication;
import com.brinevik.mobile.framework.utils.AndroidUtil;
import com.brinevik.mobile.h5core.h5container.YTWebViewManage;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.network.SysDateManager;
import com.brinevik.mobile.network.http.APPResponseDecryptDelegate;
import com.brinevik.mobile.network.param.YTBaseRequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.brinevik.mobile.ytui.widget.shapeloading.YTLoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public abstract class ZjnxApplication extends YTBaseApplication {

    protected static final String BASIC_SERVER_DOMAIN = "mbank.example";
    public static final String BANK_CODE = "313332082914";

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        initExtend();
    }

    /**
     * 初始化信息
     */
    private void init(){
        //设置日志打印级别，在发布版本中关闭所有日志打印
        if (isDebug()) {
            // Debug builds keep verbose logging; other builds turn logging off entirely.
            Logs.setLogLevel(Log.VERBOSE);
        } else {
            Logs.closeLogs();
        }

        //配置ImageLoader
        initImageLoaderConfig();

        // 标题栏初始化
        initTitleBar();



    }

    protected void initExtend(){
        //配置服务地址
        ServiceUrlManager.setServiceBaseUrl(getConfig().getServiceBaseUrl());
        ServiceUrlManager.setResourceBaseUrl(getConfig().getResourceBaseUrl());
        ServiceUrlManager.setCollectBaseUrl(getConfig().getCollectBaseUrl());
        //配置行为分析开关；开启时记录并上送崩溃日志
        YTAnalytics.useAnalyticsSwith(getConfig().isUseAnalytics());
        // The same flag drives the analytics switch and crash handling. When it is false, no crash
        // processor is registered here and no stored crash log is sent from this method.
        if (getConfig().isUseAnalytics()) {
            registerCrashProcessor(new CrashTrackProcessor());
            CrashTracker.getInstance().sendCrashLog();
        }
        //配置请求相关的信息
        initRequestConfig();
        //配置dialog相关的信息
        initLoadingDialog();
        //配置Hybrid的cache相关信息
        YTWebViewManage.h5CacheSwitch(getConfig().isUseH5Cache());
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Both title bar settings go into the process-wide ZjnxConfig singleton: the back icon is
        // shown and the close icon is hidden.
        ZjnxConfig.getInstance().setShowBackIcon(true);
        ZjnxConfig.getInstance().setShowCloseIcon(false);
    }

    /**
     * 配置ImageLoader
     */
    private void initImageLoaderConfig(){
        // These options become the default display options (see the defaultDisplayImageOptions
        // call below), so they apply to every ImageLoader request that passes no options of its
        // own.
        DisplayImageOptions.Builder dio = new DisplayImageOptions.Builder();
        dio.resetViewBeforeLoading(false);//设置图片在下载前是否重置，复位   
        dio.cacheInMemory(true);//设置下载的图片是否缓存在内存中   
        dio.cacheOnDisk(true);//设置下载的图片是否缓存在SD卡中   
        dio.considerExifParams(true);//是否考虑JPEG图像EXIF参数（旋转，翻转）   
        // Power-of-two sampling shrinks large images by a factor of 1, 2, 4 and so on. RGB_565
        // stores 2 bytes per pixel instead of the 4 of ARGB_8888, so a 1000x1000 image decodes to
        // about 2 MB instead of about 4 MB.
        dio.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);//设置图片以如何的编码方式显示   
        dio.bitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型   
                         
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mApp);
        // 2097152 bytes is 2 × 1024 × 1024, a 2 MB memory cache. The disk cache below is 50 × 1024
        // × 1024 = 52,428,800 bytes and at most 100 files.
        config.memoryCacheSize(2097152);  //设置内存缓存大小
        config.diskCacheSize(50 * 1024 * 1024);  //设定写入缓存的最大字节.   
        config.diskCacheFileCount(100);   //设置缓存的文件数量   
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator()); //用MD5生成缓存文件名   
        config.imageDownloader(new BaseImageDownloader(mApp)); //图片下载器   
        config.defaultDisplayImageOptions(dio.build());        //设置默认参数   
        if (isDebug()) {
            config.writeDebugLogs();//配置日志打印，当设置后，请求网络的信息就会打印在日志中   
        }
        // The ImageLoader singleton must be initialised here before any display call, because
        // Universal Image Loader rejects use of an uninitialised instance.
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 配置加载对话框的信息
     */
    private void initLoadingDialog() {
        YTLoadingDialog.setDefalutBg(R.drawable.loading_img_bg_shape);
        YTLoadingDialog.setDefalutLoadingImgRes(R.drawable.ui_loading_img);
        YTLoadingDialog.setDefalutTipInfo(R.string.ui_loading_msg);
        YTLoadingDialog.setDefalutTipInfoColor(R.color.black);

        // Each dialog passes its own ImageView through this listener, so every dialog gets a
        // separate animator bound to its own view.
        YTLoadingDialog.setLoadingInitListener(new YTLoadingDialog.ILoadingInitAnimator() {
            @Override
            public Animator createAnimator(ImageView iv) {
                return createAnimParam(iv);
            }
        });
    }

    /**
     * 创建加载图片按imageLevel循环切换的动画
     */
    private Animator createAnimParam(ImageView iv) {
        // Stays null when iv is null or when any step below throws. The exception is only logged,
        // so the dialog may receive a null animator.
        ObjectAnimator animator = null;
        try {
            if (iv != null) {
                iv.setImageResource(R.drawable.loading_level_imges);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Steps the drawable's level from 1 to 64 every 2000 ms, looping until cancelled.
                animator = ObjectAnimator.ofInt(iv, "imageLevel", 1, 64);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                // The linear interpolator spreads the 63 level steps from 1 to 64 evenly, about
                // one step every 32 ms (2000 / 63).
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatMode(ObjectAnimator.RESTART); // 重新开始
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                animator.setDuration(2000); // ms
            }
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
        return animator;
    }

    /**
     * 通讯相关的配置
     */
    private void initRequestConfig() {
        //初始化网络请求客户端
        APPRestIpv6Client.initDefaultClient(10000, 20000, 20000);
        
        // 网络请求证书使用系统默认的校验
        
        APPRestIpv6Client.setHostnameVerifier(new BrowserCompatHostnameVerifier());//校验证书中的主机名
        //配置接口公共请求参数
        YTBaseRequestParams.setParamsInitListener(new YTBaseRequestParams.OnParamsInitListener() {
            @Override
            public Map<String, Object> onAddCommonParams() {
                // Delegates to getCommonParams, so each call yields a new map stamped with the
                // current REQ_TIME.
                return getCommonParams();
            }
        });
        //配置接口通信的网关信息
        APPRestIpv6Client.setGatewayInfo(getConfig().getAppChannel(), new String[]{}, new String[]{"common/connect.do"}, getConfig().isUseGateway());
        //配置请求头部信息
        APPRestIpv6Client.setHeadParamsInitListener(new APPRestIpv6Client.OnHeadParamsInitListener() {
            @Override
            public Map<String, Object> onAddHeadParams() {
                // Each call builds a new header map, so H_TIME and H_NONCE differ from one call to
                // the next.
                return getHeadParams();
            }
        });
        //设置通讯加密类型，若设置为OTHER则使用自定义代理加解密类
        String useCryptoType = getConfig().getUseCryptoType();
        // The algorithm name reaches the client before the switch. If getUseCryptoType returned
        // null, switching on that String would throw NullPointerException after this call.
        APPRestIpv6Client.setEncryptionAlgorithm(useCryptoType);
        // Only the value OTHER installs delegates here, and all three return their input
        // unchanged. For any other value this method sets no delegate.
        switch (useCryptoType){
            case "OTHER":
                //------------------请求参数加密处理代理类设置------------------
                APPRestIpv6Client.setEncryptDelegate(new APPRestIpv6Client.EncryptDelegate() {
                    @Override
                    public String getEncryptString(String package_body, String crypto) {
                        //原样返回，不做加密
                        return package_body;
                    }
                });
                //------------------回调报文解密处理代理类设置------------------
                APPIpv6ResponseHandler.setDecryptDelegate(new APPResponseDecryptDelegate() {
                    @Override
                    public String getDecryptString(String result, String crypto) {
                        //原样返回，不做解密
                        return result;
                    }
                });
                //------------------获取JS请求回调参数解密代理------------------
                AppJSResponseHandler.setDecryptDelegate(new APPResponseDecryptDelegate() {
                    @Override
                    public String getDecryptString(String result, String crypto) {
                        //原样返回，不做解密
                        return result;
                    }
                });
                break;
        }
    }

    /**
     * 返回接口公共参数
     * @return
     */
    private Map<String,Object> getCommonParams(){
        Map<String, Object> params = new HashMap<>();
        // REQ_TIME is a 14-digit local-time stamp running from the four-digit year down to
        // seconds. A new SimpleDateFormat is made on each call, so no formatter instance, which is
        // not thread-safe, is shared between requests.
        params.put("REQ_TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
        // 仅在已获得存储权限时上送设备标识
        if (PermissionHelper.isPermissionGranted(this,
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE")) {
            // Any Throwable from reading the device id is swallowed. CLIENT_NO is then absent from
            // the map, just as when the permission check fails.
            try {
                params.put("CLIENT_NO", AndroidUtil.getDeviceUUID(this.getApplicationContext()));
            } catch (Throwable ex) {
                //获取失败时忽略该参数
            }
        }
        params.put("CLIENT_TYPE", "A");
        params.put("CLIENT_OS", "A");
        // Brand and model are joined by a single space into one string.
        params.put("CLIENT_INFO", Build.BRAND + " " + Build.MODEL);
        params.put("CLIENT_VER_NO", AndroidUtil.getAppVersion(this.getApplicationContext()));
        return params;
    }

    /**
     * 返回接口请求头参数
     * @return
     */
    private Map<String,Object> getHeadParams(){
        Map<String,Object> params = new HashMap<>();
        // H_TIME is the device clock in milliseconds, as a string. H_TIME_OFFSET is read from
        // SysDateManager at call time, so it carries whatever value is stored there at that
        // moment.
        params.put("H_TIME", System.currentTimeMillis()+"");//毫秒时间戳
        params.put("H_CHNL_ID", getConfig().getAppChannel());//接入渠道
        params.put("H_TIME_OFFSET", SysDateManager.H_TIME_OFFSET);//服务器与本地时间差
        // randomUUID gives a new random 36-character UUID string on each call.
        params.put("H_NONCE", UUID.randomUUID().toString());//防重放随机值
        return params;
    }

    /**
     * Process-wide statics with no initial value. They stay null until some code assigns them, and
     * every reader in the process sees the same value.
     */
    public static String PHONENUMBER;
    public static String TIMELOCK;


}
