/*
 * Static entry point to the analytics component. It writes login, location, timing and switch
 * values into AnalyticsConfig fields, and hands back or starts the click, crash and auto-click
 * tracker singletons. Each setter simply overwrites the shared value it touches, so the last call
 * wins.
 */
package com.brinevik.mobile.component.analytics;

import android.app.Application;

import com.brinevik.mobile.component.analytics.click.AutoClickTracker;
import com.brinevik.mobile.component.analytics.click.ClickTracker;
import com.brinevik.mobile.component.analytics.crash.CrashTracker;

public class YTAnalytics {

    private static AutoClickTracker autoClickTracker(){
        return AutoClickTracker.getInstance();
    }

    /**
     *  退出登录时清除登录状态相关的信息。
     * */
    public static void clearLoginInfo(){
        AnalyticsConfig.SESSION_ID="";
        AnalyticsConfig.USER_ID="";
    }

    /**
     * 获取点击流对象
     */
    public static ClickTracker clickTracker(){
        return ClickTracker.getInstance();
    }

    /**
     * 获取奔溃流对象
     */
    public static CrashTracker crashTracker(){
        return CrashTracker.getInstance();
    }

    /**
     *  获取分析开关状态
     * */
    public static boolean getAnalyticsSwitch(){
        return AnalyticsConfig.analyticsEnabled;
    }

    /**
     *  设置分析缓存配置信息
     *  @param maxSaveNumberPerFile   本地最大缓存文件数
     *  @param expirTime      本地文件最大保留时间（毫秒）
     * */
    public static void initAnalyticsCacheInfo(int maxSaveNumberPerFile,int expirTime){
        // ClickTracker.initAnalyticsCacheInfo receives the expiry time first and the count second,
        // the reverse of this method's parameter order.
        ClickTracker.initAnalyticsCacheInfo(expirTime,maxSaveNumberPerFile);
    }

    /**
     *  设置分析配置信息
     *  @param maxSaveNumberPerFile   每个文件存储的最大日志个数
     *  @param bankCode       银行代号
     *  @param channelId      渠道编号
     * */
    public static void initAnalyticsInfo(int maxSaveNumberPerFile,String bankCode,String channelId){
        // These replace the defaults in AnalyticsConfig (50 events per file, bank code 001 and
        // channel 01010201). Null values are stored as given.
        AnalyticsConfig.MAX_SAVE_NUMBER_PER_FILE=maxSaveNumberPerFile;
        AnalyticsConfig.BANK_CODE=bankCode;
        AnalyticsConfig.CHANNEL_ID=channelId;
    }

    /**
     *  启动自动记录点击事件和页面事件。
     * */
    public static void startAutoClickTracker(Application application){
        autoClickTracker().startService(application);
    }

    /**
     *  记录客户端加载结束时间
     * */
    public static void setAppLoadEnd(){
        AnalyticsConfig.CLI_LOAD_END_TIME =System.currentTimeMillis();
    }

    /**
     *  记录客户端加载开始时间
     * */
    public static void setAppLoadStart(){
        AnalyticsConfig.START_TIME=System.currentTimeMillis();
    }

    /**
     *  设置经纬度信息
     * */
    public static void setLoctionInfo(String longitude, String latitude,String address){
        AnalyticsConfig.LONGITUDE=longitude;
        AnalyticsConfig.LATITUDE=latitude;
        AnalyticsConfig.ADDRESS=address;
    }

    /**
     *  用户登录时设置登录信息。
     * */
    public static void setLoginInfo(String sessionId, String userId,String companyId) {
        // Null session or user IDs become empty strings, the same state clearLoginInfo leaves
        // behind. companyId is not stored.
        AnalyticsConfig.SESSION_ID = null==sessionId?"":sessionId;
        AnalyticsConfig.USER_ID = null==userId?"":userId;
    }

    /**
     *  关闭/开启统计
     * */
    public static void useAnalyticsSwith(boolean state) {
        // getAnalyticsSwitch returns whatever was last set here. The default is true.
        AnalyticsConfig.analyticsEnabled = state;
    }





}
