package com.brinevik.mbank.sdk.ipv6test;

import com.brinevik.http.YTSSLSocketFactory;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The SDK client's default TLS: the system trust store.
 */
class DefaultSSLFactory {

    static X509TrustManager ttManager = YTSSLSocketFactory.getDefaultTrustManager();

    static SSLSocketFactory defaultSocketFactory() {
        return YTSSLSocketFactory.getDefaultSSLFactory();
    }
}
