package com.brinevik.mobile.component.analytics;

import com.brinevik.mbank.sdk.DefaultConfigProvider;
import com.brinevik.mobile.framework.app.application.YTBaseApplication;
import com.brinevik.mobile.framework.app.config.ConfigProvider;

/** The analytics tests' application: the SDK's default config with analytics on. */
public class AnalyticsTestApp extends YTBaseApplication {

    @Override
    public ConfigProvider initConfig() {
        return new DefaultConfigProvider() {
            @Override
            public boolean isUseAnalytics() {
                return true;
            }
        };
    }

    @Override
    public boolean isDebug() {
        return true;
    }
}
