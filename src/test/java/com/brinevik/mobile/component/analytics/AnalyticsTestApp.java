package com.brinevik.mobile.component.analytics;

import com.brinevik.mbank.sdk.DefaultConfigProvider;
import com.brinevik.mobile.framework.app.config.ConfigProvider;

import yyt.qt.yimatong.MainApplication;

/**
 * The analytics tests' application: the app's, with the default config but analytics on.
 * The collect URL is a local port nothing listens on, so what the start sends goes nowhere; the
 * tests point it at their server.
 */
public class AnalyticsTestApp extends MainApplication {

    @Override
    public ConfigProvider initConfig() {
        return new DefaultConfigProvider() {
            @Override
            public boolean isUseAnalytics() {
                return true;
            }

            @Override
            public String getCollectBaseUrl() {
                return "http://127.0.0.1:9/ares-behavior-analysis";
            }
        };
    }
}
