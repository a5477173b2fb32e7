/*
 * Answers WebView resource requests from the H5 cache. loadUrl strips the query string and checks
 * the path against the optional regex filters. On a match it wraps the stream from H5CacheService
 * in a WebResourceResponse, with the MIME type taken from the extension; null leaves the request
 * unintercepted.
 */
package com.brinevik.mobile.h5core.h5cache.intereceptor;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.brinevik.mobile.h5core.h5cache.H5CacheService;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

public class H5BaseCacheInterceptor implements H5CacheInterceptor {

    /**
     * Pattern.matches tests the whole string, and the leading and trailing .* let the extension
     * sit anywhere in it, so /app/main.JS matches REGEX_URL_JS.
     */
    public static final String REGEX_URL_HTML = ".*\\.[h|H][t|T][m|M][l|L].*";
    public static final String REGEX_URL_TTF = ".*\\.[t|T][t|T][f|F].*";
    public static final String REGEX_URL_JS = ".*\\.[j|J][s|S].*";
    public static final String REGEX_URL_CSS = ".*\\.[c|C][s|S][s|S].*";
    public static final String REGEX_URL_JPG = ".*\\.[j|J][p|P][g|G].*";
    public static final String REGEX_URL_PNG = ".*\\.[p|P][n|N][g|G].*";


    /**
     * Null, the initial state and what clearUrlInterceptRegexFilters sets, intercepts every URL;
     * an empty list intercepts none.
     */
    private List<String> urlInterceptRegexFilters = null; // 拦截器链接过滤规则

    /**
     * 去除链接中QueryString
     */
    private String stripQueryString(String url) {
        // Keeps everything before the first ?, so a/b.css?v=3 becomes a/b.css, and that form is
        // what H5CacheService.loadResource receives.
        String[] queryStringParts = url.split("\\?");
        return queryStringParts[0];
    }

    /**
     * 通过WebResult来构建其返回数据
     */
    private WebResourceResponse buildCachedResponse(String url) {
        InputStream inputStream = H5CacheService.getInstance().loadResource(url);
        if (inputStream != null) {
            String mimeType = getMimeType(url);
            // The charset is always UTF-8, whatever the file type.
            return new WebResourceResponse(mimeType, "UTF-8", inputStream);
        }

        return null;
    }

    /**
     * 符合过滤规则的链接进行抓捕替换
     */
    private boolean matchesInterceptFilters(String strippedUrl) {
        if (urlInterceptRegexFilters == null)
            return true;

        boolean matched = false;
        for (int i = 0; i < urlInterceptRegexFilters.size(); i++) {
            String regex = urlInterceptRegexFilters.get(i);
            if (Pattern.matches(regex, strippedUrl)) {
                matched = true;
            }
        }
        return matched;
    }

    /**
     * 清除过滤规则
     */
    public void clearUrlInterceptRegexFilters() {
        urlInterceptRegexFilters = null;
    }

    /**
     * 从链接中获取文件类型
     */
    private String getMimeType(String url) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            // Unknown extensions give a null MIME type, which is passed into the response as is.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return mimeType;
    }

    /**
     * 链接拦截下载处理
     */
    @Override
    public WebResourceResponse loadUrl(String url) {
        String strippedUrl = stripQueryString(url);
        if (matchesInterceptFilters(strippedUrl)) {
            return buildCachedResponse(strippedUrl);
        } else {
            return null;
        }
    }

    /**
     * 设置链接拦截过滤条件
     */
    public void setUrlInterceptRegexFilters(List<String> urlInterceptRegexFilters) {
        this.urlInterceptRegexFilters = urlInterceptRegexFilters;
    }
}
