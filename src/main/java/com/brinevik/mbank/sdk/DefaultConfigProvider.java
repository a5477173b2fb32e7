/*
 * Supplies the framework's ConfigProvider with fixed settings: every getter returns a constant,
 * with H5 caching and the gateway on, analytics off, and the crypto type given as the literal
 * string "NULL". The resource, inner and service base URLs here are empty strings, and
 * ZjnxSdk.settingConfig sets resource and inner base URLs on ServiceUrlManager separately.
 */
package com.brinevik.mbank.sdk;

import com.brinevik.mobile.framework.app.config.ConfigProvider;

public class DefaultConfigProvider implements ConfigProvider {
    private static final boolean isDebug = true;
    /**
     * Same channel value "1000" that ZjnxApp writes as a literal into the gateway setup and the
     * H_CHNL_ID header; that code does not read this constant, so both must change together.
     */
    private static final String APP_CHANNEL = "1000";
    private static final String BIZ_CHANNEL = "MB";
    private static final String INCORP_NO = "000";

    private static String RESOURCE_URL= "";
    private static String INNER_URL= "";

    private static final String SERVICE_URL= "";

    private static final String COLLECT_URL="http://203.0.113.10/ares-behavior-analysis";


    private static final String ENCRYPTION_ALGORITHM_DEFAULT = "NULL";

    @Override
    public boolean isUseH5Cache() {
        return true;
    }

    @Override
    public boolean isUseGateway() {
        return true;
    }

    @Override
    public boolean isUseAnalytics() {
        return false;
    }

    @Override
    public String getCollectBaseUrl() {
        return COLLECT_URL;
    }

    @Override
    public String getResourceBaseUrl() {
        return RESOURCE_URL;
    }

    /**
     * Static, unlike the interface getters, so callers need no provider instance; nothing in this
     * class assigns INNER_URL beyond its empty start value.
     */
    public static String getInnerUrl(){
        return INNER_URL;
    }

    @Override
    public String getServiceBaseUrl() {
        return SERVICE_URL;
    }

    @Override
    public String getAppChannel() {
        return APP_CHANNEL;
    }

    @Override
    public String getBizChannel() {
        return BIZ_CHANNEL;
    }

    @Override
    public String getInCorpNo() {
        return INCORP_NO;
    }

    @Override
    public String getUseCryptoType() {
        return ENCRYPTION_ALGORITHM_DEFAULT;
    }
}
