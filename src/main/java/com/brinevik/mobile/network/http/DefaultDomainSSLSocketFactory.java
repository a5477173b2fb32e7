/*
 * Builds a hostname verifier that accepts a host only when it lies inside the given domain and the
 * platform's default verifier also accepts the session. The socket factory comes from
 * YTSSLSocketFactory's default factory.
 */
package com.brinevik.mobile.network.http;

import com.brinevik.http.YTSSLSocketFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * 服务器认证时，检查域名和证书的默认实现
 */
public class DefaultDomainSSLSocketFactory {

    /**
     * 服务器认证时检查域名，主机名属于指定域名且与服务器证书相符即视为合法
     */
    public static HostnameVerifier getHostnameVerifier(final String server) {
        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (hostname == null) {
                    return false;
                }

                if (!isInDomain(hostname, server)) {
                    return false;
                }

                // The domain check runs first, so the certificate check is reached only for hosts
                // inside the domain.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * With domain "example.com", both "example.com" and "api.example.com" pass but
     * "badexample.com" fails; with ".example.com", only subdomains pass, because the bare
     * "example.com" neither equals nor ends with it.
     */
    private static boolean isInDomain(String hostname, String domain) {
        if (hostname.equals(domain)) {
            return true;
        }
        if (domain.startsWith(".")) {
            return hostname.endsWith(domain);
        }
        return hostname.endsWith("." + domain);
    }

    public static SSLSocketFactory getSocketFactory(String server) {

        return YTSSLSocketFactory.getDefaultSSLFactory();
    }
}
