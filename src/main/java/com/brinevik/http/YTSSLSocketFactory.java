/*
 * Builds the TLS socket factory and its X509 trust manager the first time each is asked for, then
 * caches both for the whole process. Both getters are synchronized on the class. The factory asks
 * for the trust manager itself, so either getter can be called first.
 */
package com.brinevik.http;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS over the system trust store.
 */
public class YTSSLSocketFactory {

    /**
     * Stays null while lookup fails, so each later call tries again.
     */
    private static X509TrustManager trustManager;
    private static SSLSocketFactory sslSocketFactory;

    public static synchronized X509TrustManager getDefaultTrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store. Only
                // the first X509TrustManager it returns is kept.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (Exception e) {
                AsyncLogUtil.e("YTSSLSocketFactory", "no system trust manager", e);
            }
        }
        return trustManager;
    }

    public static synchronized SSLSocketFactory getDefaultSSLFactory() {
        if (sslSocketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Passing null key managers means no client certificate is sent. A null
                // SecureRandom lets the provider choose its own.
                context.init(null, new TrustManager[]{getDefaultTrustManager()}, null);
                sslSocketFactory = context.getSocketFactory();
            } catch (Exception e) {
                AsyncLogUtil.e("YTSSLSocketFactory", "no TLS context", e);
            }
        }
        return sslSocketFactory;
    }
}
