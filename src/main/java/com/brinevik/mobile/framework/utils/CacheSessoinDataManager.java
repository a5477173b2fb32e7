/*
 * Two string stores under one API. Session data lives in a static concurrent map and lasts only as
 * long as the process. Save data goes through SharedPreferenceUtil and persists. Both setters
 * treat a null value as a delete.
 */
package com.brinevik.mobile.framework.utils;

import com.brinevik.mobile.component.spstore.SharedPreferenceUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：H5 缓存数据（session：进程内存；save：SharedPreferenceUtil 持久存储，键不变）
 */
public class CacheSessoinDataManager {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why the session getter and setter
     * check for null first.
     */
    private static final ConcurrentHashMap<String, String> sessionData = new ConcurrentHashMap<>();

    public static String getSaveData(String key) {
        return SharedPreferenceUtil.getInfoFromShared(key);
    }

    /** value 为 null 时删除 */
    public static void setSaveData(String key, String value) {
        if (value == null) {
            SharedPreferenceUtil.removeData(key);
        } else {
            SharedPreferenceUtil.setInfoToShared(key, value);
        }
    }

    public static String getSessionData(String key) {
        // A null key returns null instead of throwing from the map.
        return key == null ? null : sessionData.get(key);
    }

    /** value 为 null 时删除 */
    public static void setSessioneData(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            sessionData.remove(key);
        } else {
            sessionData.put(key, value);
        }
    }
}
