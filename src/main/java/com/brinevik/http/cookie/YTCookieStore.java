package com.brinevik.http.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept by {@link com.brinevik.http.AsyncHttpClient} across requests.
 */
public interface YTCookieStore {

    void add(HttpUrl url, Cookie cookie);

    /** The cookies that go with a request to url. */
    List<Cookie> get(HttpUrl url);

    List<Cookie> getCookies();

    void clear();
}
