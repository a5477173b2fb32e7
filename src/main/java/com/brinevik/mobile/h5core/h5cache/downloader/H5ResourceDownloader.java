/*
 * Fetches one URL with a blocking GET, using 20-second connect and read timeouts. It hands back
 * the body stream on a 2xx status, or logs and returns null on any other status or exception.
 */
package com.brinevik.mobile.h5core.h5cache.downloader;

import com.brinevik.mobile.h5core.h5cache.H5Const;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET of one H5 resource; called off the main thread (preload thread, WebView's request
 * thread). The caller closes the stream.
 */
public class H5ResourceDownloader {

    private static final int TIMEOUT_MS = 20 * 1000;

    public InputStream loadFromServer(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                // On success the connection stays open because the returned stream reads from it,
                // and closing that stream is left to the caller.
                return connection.getInputStream();
            }
            H5CacheLog.e(H5Const.LOG_TAG, "[download] 资源下载失败 [%s] HTTP %d", url, code);
            // A non-2xx status such as 304 or 404 ends here and yields null, the same as an
            // exception does.
            connection.disconnect();
        } catch (Exception e) {
            H5CacheLog.e(H5Const.LOG_TAG, "[download] 资源下载失败 [%s] %s", url, String.valueOf(e.getMessage()));
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
