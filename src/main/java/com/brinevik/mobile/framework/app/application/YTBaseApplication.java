/*
 * Base Application whose onCreate sets up the app in a fixed order. It records itself as the
 * static instance and installs an ExceptionReporter as the default uncaught-exception handler. It
 * then creates the activity stack manager and initializes ARouter, turning on logging and debug
 * mode when isDebug() is true. Last, it stores the subclass's config, and getConfig depends on
 * that step having run.
 */
package com.brinevik.mobile.framework.app.application;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brinevik.mobile.framework.app.config.ConfigProvider;

/**
 * 基座层应用Application基类
 */

public abstract class YTBaseApplication extends Application {

    public static final String TAG = "BaseApplication";

    protected static YTBaseApplication mApp;

    protected ExceptionReporter exceptionReporter;
    protected YTActivityStackMgr activityStackMgr;

    private ConfigProvider config;

    public static YTBaseApplication getInstance() {
        return mApp;
    }

    /**
     * 初始化应用配置
     *
     * @return 应用项目的配置类
     */
    public abstract ConfigProvider initConfig();

    /**
     * 获取应用配置
     *
     * @return 项目应用配置
     */
    public ConfigProvider getConfig() {
        // This throws until onCreate has stored the result of initConfig, and also whenever
        // initConfig returned null.
        if (config == null) {
            throw new IllegalStateException("应用配置信息空，请初始化应用配置");
        }
        return config;
    }

    /**
     * 判断当前环境是否是调试模式
     *
     * @return 是否调试模式
     */
    public abstract boolean isDebug();

    /**
     * 清空所有Activity堆栈
     */
    public void clearActivityStack() {
        // The null check covers a crash that happens before onCreate has created the manager.
        if (activityStackMgr != null) {
            activityStackMgr.clear();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;

        /**
         * 处理异常数据上报
         */
        exceptionReporter = new ExceptionReporter(this);
        // The reporter is installed before the rest of setup, so failures in ARouter.init or
        // initConfig already go through it.
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        activityStackMgr = new YTActivityStackMgr(this);
        //初始化 ARouter
        if (isDebug()) {
            // 打印日志
            ARouter.openLog();
            // 开启调试模式
            ARouter.openDebug();
        }
        ARouter.init(this);

        //设置应用配置
        this.config = this.initConfig();

    }

    /**
     * 注册处理异常信息处理类
     *
     * @param processor 处理类
     */
    protected void registerCrashProcessor(IExceptionProcessor processor) {
        // This throws NullPointerException if it is called before onCreate has created the
        // reporter.
        this.exceptionReporter.addProcessor(processor);
    }
}
