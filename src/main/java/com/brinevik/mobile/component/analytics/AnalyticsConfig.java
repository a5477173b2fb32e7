/*
 * Global mutable settings shared by the analytics code: bank and channel codes, upload paths, a
 * per-launch start ID and times, location, session and user, and the number of events per file.
 * YTAnalytics overwrites most of them at run time.
 */
package com.brinevik.mobile.component.analytics;

import com.brinevik.mobile.framework.utils.StringUtil;

import java.util.UUID;

/**
 * 类功能说明：数据分析配置类   统计参数类
 * */
public class AnalyticsConfig {
    //银行代号
    public static String BANK_CODE = "001";
    //渠道编号
    public static String CHANNEL_ID = "01010201";
    //手机银行上传点击流统计采集日志的URL
    public static final String CLICK_UPLOAD_URL = "/common/behavior/transMsg.do";
    //手机银行上传奔溃日志的URL
    public static final String CRASH_UPLOAD_URL = "/common/behavior/transMsg.do";
    //日志tag
    public static final String LOG_TAG = "ANALYTICS_LOG";
    //手机银行事件采集日志当前版本
    public static final String LOG_VERSION = "1.0.2";
    //启动编号
    public static final String START_ID = UUID.randomUUID().toString();
    /**
     * START_TIME and CLI_LOAD_END_TIME both get the same class-load timestamp from one chained
     * assignment on the next line, so their difference is zero until YTAnalytics updates one of
     * them.
     */
    public static long START_TIME;
    //客户端加载结束时间
    public static long CLI_LOAD_END_TIME = START_TIME = System.currentTimeMillis();
    //经度
    public static String LONGITUDE = "";
    //纬度
    public static String LATITUDE = "";
    //地址
    public static String ADDRESS = "";
    //sessionid   会话编号
    public static String SESSION_ID = "";
    //用户id
    public static String USER_ID = "";
    //每个文件保存的日志事件个数
    public static int MAX_SAVE_NUMBER_PER_FILE = 50;

    static boolean analyticsEnabled = true;  //是否使用统计，默认使用统计

    public static String getLocation() {
        // Returns "longitude,latitude" only when both parts are non-blank, for example
        // "120.1,30.2". Otherwise it returns an empty string.
        if(StringUtil.isBlank(LONGITUDE)||StringUtil.isBlank(LATITUDE))
            return "";
        return LONGITUDE + "," + LATITUDE;
    }

}
