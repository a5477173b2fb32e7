/*
 * Entry points the host app calls to set base URLs, start the H5 resource cache and device
 * fingerprinting, and open H5 pages in the WebView container. startH5Page and openNetWorkMask
 * first fetch the server time from common/sysdate.do on the INNER_URL service, store it in
 * ZjnxApp.TIMELOCK and save the URL's query string, then start the container activity;
 * startTargetH5Page opens a page directly. settingConfig must run before these calls, since
 * INNER_URL is null until then, and settingFRMSURL must run before initFRMSBS. The instance keeps
 * only the last saved query string.
 */
package com.brinevik.mbank.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.com.dorrario.dfp.android.FRMS;
import cn.com.dorrario.dfp.android.obj.customer.DFPCallback;
import cn.com.dorrario.dfp.android.obj.customer.TokenCallback;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.ipv6test.APPIpv6ResponseHandler;
import com.brinevik.mbank.sdk.ipv6test.APPRestIpv6Client;
import com.brinevik.mobile.biz.h5.container.WebViewActivity;
import com.brinevik.mobile.biz.h5.container.WebViewNetworkActivity;
import com.brinevik.mobile.biz.h5.vo.SysDateVo;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;
import com.brinevik.mobile.h5core.h5cache.H5CacheConfig;
import com.brinevik.mobile.h5core.h5cache.H5CacheService;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.network.param.YTBaseRequestParams;
import com.brinevik.mobile.ytui.widget.shapeloading.YTLoadingDialog;

public class ZjnxSdk {
    private static ZjnxSdk shareInstance;
    private String TAG = "ZjnxSdk";
    /**
     * Holds the key "INNER_URL" under which settingConfig registers a base URL with
     * ServiceUrlManager, not a URL itself.
     */
    public static String INNER_URL ;
    private static String FRMS_URL;
    private static String FRMS_URL_TX;
    private String urlParam = "";

    /**
     * 单例模式
     * @return ZjnxSdk
     */
    public static ZjnxSdk getInstance(){
        if(shareInstance == null){
            shareInstance = new ZjnxSdk();
        }
        return shareInstance;
    }

    /**
     * 跳转H5
     * @param context 上下文
     * @param url  URL
     */
    public void startH5Page(Context context,String url){
        // A new dialog per call, styled by the defaults ZjnxApp.initLoadingDialog registered; it
        // stays visible until the sysdate request succeeds or fails.
        final YTLoadingDialog dialog = initDialog(context);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        final YTBaseRequestParams params = new YTBaseRequestParams(0);
        Log.v(TAG, "" + ServiceUrlManager.getOtherServiceAbsUrl(INNER_URL, "common/sysdate.do"));

        // The page opens only from onSuccess, so a failed time request leaves the user on the
        // current screen with a toast.
        APPRestIpv6Client.post(ServiceUrlManager.getOtherServiceAbsUrl(INNER_URL, "common/sysdate.do"), params, new APPIpv6ResponseHandler<SysDateVo>(SysDateVo.class, null) {

            @Override
            public void onSuccess(SysDateVo response) {

                try{
                    if(dialog.isShowing()){
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
                Logs.i(TAG, "url:" + url);
                // Stored before the intent is sent, so the value is already in place when
                // WebViewActivity starts.
                ZjnxApp.TIMELOCK = response.getTIMESTAMP();
                saveUrlParameter(url);
                Intent intent = new Intent(context, WebViewActivity.class);
                // Absolute http or https URLs pass through, and anything else, e.g. "index.html",
                // is resolved against the INNER_URL base; the saved query string comes from url as
                // given, before this resolution.
                if (url.startsWith("http")){
                    intent.putExtra("URL", url);
                }else {
                    intent.putExtra("URL", ServiceUrlManager.getOtherServiceAbsUrl(INNER_URL, url));
                }
                // The context starts the activity directly, with no NEW_TASK flag, unlike
                // startTargetH5Page.
                context.startActivity(intent);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if(dialog.isShowing()){
                    dialog.cancel();
                }
                Toast.makeText(context, "服务器时间获取失败："+errorMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                Log.i("NetError", "");
            }

        }, null);
    }

    /**
     * 跳转网站方法
     * @param context 上下文
     * @param url URL
     */
    public void startTargetH5Page(Context context,String url){
        Intent intent = new Intent(context, WebViewActivity.class);
        // No server time fetch and no parameter save here, unlike startH5Page; a relative URL is
        // resolved against the service base URL.
        intent.putExtra("URL", url.startsWith("http") ? url : ServiceUrlManager.getServiceAbsUrl(url));
        // Starting an activity from a non-Activity context such as the Application needs
        // FLAG_ACTIVITY_NEW_TASK, because there is no existing task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }



    /**
     * SDK 配置
     * @param resorceUrl
     */
    public void settingConfig(String resorceUrl){
        // Sets INNER_URL to its own key name, and the inner service and the resource service then
        // share resorceUrl as their base.
        INNER_URL = "INNER_URL";
        ServiceUrlManager.setResourceBaseUrl(resorceUrl);
        ServiceUrlManager.setOtherServiceBaseUrl(INNER_URL,resorceUrl);
    }

    /**
     * H5配置
     * @param context
     */
    public void initH5(Context context){
        // The check and download base URLs both come from the resource base, so settingConfig must
        // run first; debug logging is on here whatever ZjnxApp's debug flag says.
        H5CacheConfig.Builder builder = new H5CacheConfig.Builder(context);
        builder.preCache(true);
        builder.checkBaseUrl(ServiceUrlManager.getResourceBaseUrl());
        builder.downloadBaseUrl(ServiceUrlManager.getResourceBaseUrl());
        builder.writeDebugLogs(true);//是否开启调试日志
        H5CacheService.getInstance().init(builder.build());
        H5CacheService.getInstance().start("");
    }


    /**
     * 配置邦盛URL
     * @param frmsURL
     * @param frmsURLTX
     */
    public void settingFRMSURL(String frmsURL,String frmsURLTX){
        // Only stored here; initFRMSBS reads them, so calling it first passes null URLs to the
        // service.
        FRMS_URL = frmsURL;
        FRMS_URL_TX = frmsURLTX;
    }
    /**
     * 邦盛对应配置
     * @param context
     */
    public void initFRMSBS(final Context context){
        // 启动服务，并设置 Context
        FRMS.instance().startup(context);
        //设置 URL
        FRMS.instance().setURL(FRMS_URL);
        FRMS.instance().setTokenUrl(FRMS_URL_TX);
        FRMS.instance().setCustId("YOUR_CUST_ID"); // 按照实际情况设置

        /*
         * 获取设备信息
         */
        FRMS.instance().getFingerPrint(5000, new DFPCallback() {
            @Override
            public void onSuccess(String fingerprint) {
                Log.v(TAG, "邦盛设备指纹成功 " + fingerprint);
            }

            @Override
            public void onFailed(String errorcode) {
                Toast.makeText(context, "获取邦盛设备指纹失败："+errorcode, Toast.LENGTH_SHORT).show();
            }
        });

        // Both requests pass 5000 and report only through their callbacks: success is logged, and
        // failure shows a short toast with the error code.
        FRMS.instance().getDeviceToken(5000, new TokenCallback() {
            @Override
            public void onTokenSuccess(String token) {
                Log.v(TAG, "腾讯设备指纹成功 " + token);

            }

            @Override
            public void onTokenFailed(String errorcode) {
                Toast.makeText(context, "获取腾讯设备指纹失败："+errorcode, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 存入URL上的参数
     * @param url
     */
    public void saveUrlParameter(String url){
        // lastIndexOf gives -1 when there is no '?', so +1 gives 0 and the whole URL is kept:
        // "a/b.html?x=1&y=2" yields "x=1&y=2", while "a/b.html" yields "a/b.html". The value is
        // kept both in this instance and under "parameter" in shared preferences.
        urlParam = url.substring(url.lastIndexOf("?")+1);
        SharedPreferenceUtil.setInfoToShared("parameter",urlParam);
    }

    /**
     * 获取URL上的参数
     * @return String
     */
    public String getUrlParameter(){
        // Returns only the in-memory copy, empty until saveUrlParameter runs in this process; the
        // shared-preference copy is not read back.
        return  urlParam;
    }

    /**
     * 网络加载蒙版
     * @param activity 上下文
     * @param url  URL
     * @param height 截屏高度
     * @param showHeader 是否显示header
     * @param title  title
     * @param flag  是否overflow为scroll
     * @param callBack 回调方法
     * @param showOrNot 网络加载时间控制
     * @param percentage 截屏百分比(占整个屏幕的比例)
     */
    public void openNetWorkMask(final Activity activity, final String url, final int height, final int showHeader, final String title, final String flag, final String callBack, final int showOrNot,final double percentage){
        final YTBaseRequestParams params = new YTBaseRequestParams(0);
        // Same server-time step as startH5Page, but with no loading dialog, and url always goes
        // through getResourceAbsUrl without the http check.
        APPRestIpv6Client.post(ServiceUrlManager.getOtherServiceAbsUrl(INNER_URL, "common/sysdate.do"), params, new APPIpv6ResponseHandler<SysDateVo>(SysDateVo.class, null) {
            @Override
            public void onSuccess(SysDateVo response) {
                ZjnxApp.TIMELOCK = response.getTIMESTAMP();
                Intent intent = new Intent(activity,WebViewNetworkActivity.class);
                // Every argument is passed to WebViewNetworkActivity as an extra under these
                // names, and the saved query string is taken from the resolved URL.
                intent.putExtra("URL",ServiceUrlManager.getResourceAbsUrl(url));
                intent.putExtra("height",height);
                intent.putExtra("showHeader",showHeader);
                intent.putExtra("title",title);
                intent.putExtra("flag",flag);
                intent.putExtra("callBack",callBack);
                intent.putExtra("showOrNot",showOrNot);
                intent.putExtra("percentage",percentage);
                saveUrlParameter(ServiceUrlManager.getResourceAbsUrl(url));
                activity.startActivity(intent);
                // Called right after startActivity so it replaces the default transition for this
                // launch.
                activity.overridePendingTransition(R.anim.zjrcu_pop_enter_anim,R.anim.zjrcu_bottom_silent);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Toast.makeText(activity, "服务器时间获取失败: " + errorMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
            }

        }, null);
    }
    /**
     * Init loading dialog
     *
     * @param context
     *            Context
     * @return Loading dialog
     */
    private YTLoadingDialog initDialog(Context context) {
        // A new dialog on each call, so none is shared between requests.
        return new YTLoadingDialog(context);
    }

}
