/*
 * Keeps cookies in a list guarded by the instance lock. add drops any cookie with the same name,
 * domain and path before keeping the new one, and getCookies prunes expired cookies each time it
 * is read. get filters that pruned copy by URL.
 */
package com.brinevik.http.cookie;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies in memory: a cookie replaces one of the same name, domain and path; expired ones go.
 */
public class MemoryCookieStore implements YTCookieStore {

    private final List<Cookie> cookies = new ArrayList<>();

    public MemoryCookieStore() {
    }

    @Override
    public synchronized void add(HttpUrl url, Cookie cookie) {
        // Removes the old entry first, so an already expired cookie such as Max-Age=0 deletes the
        // stored one and adds nothing.
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            Cookie c = it.next();
            if (c.name().equals(cookie.name()) && c.domain().equals(cookie.domain()) && c.path().equals(cookie.path())) {
                it.remove();
            }
        }
        if (cookie.expiresAt() > System.currentTimeMillis()) {
            cookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // Goes through getCookies so that expired entries are pruned before matching. The call
        // takes the same lock again, which Java allows.
        for (Cookie c : getCookies()) {
            if (c.matches(url)) {
                result.add(c);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            if (it.next().expiresAt() <= now) {
                it.remove();
            }
        }
        // Returns a copy, so callers can iterate it while other threads keep adding cookies.
        return new ArrayList<>(cookies);
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
    }
}
