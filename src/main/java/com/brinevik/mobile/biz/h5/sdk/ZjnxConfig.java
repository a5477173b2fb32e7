/*
 * One lazily created instance holds display settings in memory: a title bar background resource,
 * whether the back and close icons show, a third-party scheme string, an icon flag string and an
 * SDK version string. Each value can be replaced at any time through its setter. The getters
 * return the current value, or the initial one if it was never set: -1 for the background, true
 * for both icons and null for the strings.
 */
package com.brinevik.mobile.biz.h5.sdk;

import android.app.Activity;

public class ZjnxConfig {

    private static ZjnxConfig shareInstance;
    private Activity activity;
    /**
     * -1 stays until setTitleBarBgResId is called, and marks that no background resource was
     * chosen.
     */
    private int titleBarBgResId = -1;
    private boolean isShowBackIcon = true;
    private boolean isShowCloseIcon = true;
    private String thirdScheme;
    private String yesOrNo;
    private String SDKVERSION;





    private ZjnxConfig() {
    }

    /**
     * 获取单例
     */
    public static ZjnxConfig getInstance() {
        // The instance is created under the class lock, so concurrent first calls get the same
        // object. Once created, it is never replaced.
        synchronized (ZjnxConfig.class) {
            synchronized (ZjnxConfig.class) {
                if (shareInstance == null) {
                    shareInstance = new ZjnxConfig();
                }
            }
            return shareInstance;
        }
    }

    public String getThirdScheme() {
        return thirdScheme;
    }

    public void setThirdScheme(String thirdScheme) {
        this.thirdScheme = thirdScheme;
    }

    public void setIconConfig(String yesOrNo) {
        this.yesOrNo = yesOrNo;
    }

    public String getIconConfig() {
        return yesOrNo;
    }
    public void setSDKVERSION(String SDKVERSION) {
        this.SDKVERSION = SDKVERSION;
    }
    public String getSDKVERSION() {
        return SDKVERSION;
    }


    /**
     * 获取标题栏背景资源
     */
    public int getTitleBarBgResId() {
        return titleBarBgResId;
    }

    /**
     * 设置标题栏背景资源
     */
    public void setTitleBarBgResId(int titleBarBgResId) {
        this.titleBarBgResId = titleBarBgResId;
    }

    /**
     * 是否显示标题栏返回按钮
     */
    public boolean isShowBackIcon() {
        return isShowBackIcon;
    }

    /**
     * 标题栏中是否展示返回按钮
     */
    public void setShowBackIcon(boolean showBackIcon) {
        isShowBackIcon = showBackIcon;
    }

    /**
     * 是否显示标题栏关闭按钮
     */
    public boolean isShowCloseIcon() {
        return isShowCloseIcon;
    }

    /**
     * 标题栏中是否展示关闭按钮
     */
    public void setShowCloseIcon(boolean showCloseIcon) {
        isShowCloseIcon = showCloseIcon;
    }





}
