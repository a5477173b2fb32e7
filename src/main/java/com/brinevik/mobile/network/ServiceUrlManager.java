/*
 * Holds static base URLs for the service, resource and collect endpoints, plus a map of further
 * bases keyed by host, and joins relative paths onto them. Three setters strip one trailing slash
 * so the getters can add exactly one separator. The state is static and shared by the whole
 * process, so the bases must be set before absolute URLs are built. Until then each base is "",
 * and a path "a" becomes "/a".
 */
package com.brinevik.mobile.network;

import com.brinevik.mobile.framework.utils.StringUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 服务地址管理类
 */
public class ServiceUrlManager {

    private static String serviceBaseUrl = "";
    private static String resourceBaseUrl = "";
    private static String collectBaseUrl = "";
    private static HashMap<String, String> otherServiceUrls = new HashMap<>();

    public static String getCollectAbsUrl(String url) {
        // File.separator is "/" on Android. With base "B", "x/y" becomes "B/x/y" and "/x" becomes
        // "B/x", so one slash separates the parts.
        return url.startsWith("/") ? collectBaseUrl + url : collectBaseUrl + File.separator + url;
    }

    public static String getCollectBaseUrl() {
        return collectBaseUrl;
    }

    public static String getOtherServiceAbsUrl(String host, String url) {
        String baseUrl = getOtherServiceBaseUrl(host);
        if (!StringUtil.isBlank(baseUrl)) {
            // An unregistered host yields "" rather than a bare relative path.
            return url.startsWith("/") ? baseUrl + url : baseUrl + File.separator + url;
        } else {
            return "";
        }
    }

    public static String getOtherServiceBaseUrl(String host) {
        // Returns "" for a null host, an unknown host or a blank stored value, so callers can test
        // the result with isBlank.
        return otherServiceUrls != null && host != null && !StringUtil.isBlank(otherServiceUrls.get(host)) ? otherServiceUrls.get(host) : "";
    }

    public static String getResourceAbsUrl(String props) {
        if (StringUtil.isEmpty(props)) {
            return "";
        } else {
            props = props.trim();
            // The input is trimmed first, and anything starting with "http" (including "https") is
            // returned as given. For null or empty input the result is "".
            return props.startsWith("http") ? props : (props.startsWith("/") ? resourceBaseUrl + props : resourceBaseUrl + File.separator + props);
        }
    }

    public static String getResourceBaseUrl() {
        return resourceBaseUrl;
    }

    public static String getServiceAbsUrl(String url) {
        return url.startsWith("/") ? serviceBaseUrl + url : serviceBaseUrl + File.separator + url;
    }

    public static String getServiceBaseUrl() {
        return serviceBaseUrl;
    }

    public static void setCollectBaseUrl(String url) {
        // Only one trailing slash is removed, so "B//" is stored as "B/".
        collectBaseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static void setOtherServiceBaseUrl(String host, String url) {
        if (otherServiceUrls == null) {
            otherServiceUrls = new HashMap<>();
        }

        if (host != null && url != null) {
            // The URL is stored unchanged, without the trailing-slash stripping of the other
            // setters. A stored "B/" joined with "/x" therefore gives "B//x".
            otherServiceUrls.put(host, url);
        }

    }

    public static void setResourceBaseUrl(String url) {
        resourceBaseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static void setServiceBaseUrl(String url) {
        serviceBaseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

}
