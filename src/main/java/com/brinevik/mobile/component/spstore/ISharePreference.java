/*
 * Contract for a string-keyed store of String, boolean, int and long values, where most getters
 * take a default and setters and both removals return a boolean. SharedPreferenceUtil forwards
 * each of its calls to one implementation of it.
 */
package com.brinevik.mobile.component.spstore;

public interface ISharePreference {
    boolean removeData(String key);
    boolean removeAllData();
    String getInfoFromShared(String key);
    String getInfoFromShared(String key, String defaultValue);
    boolean setInfoToShared(String key, String value);
    boolean getInfoFromShared(String key, boolean defaultValue);
    boolean setInfoToShared(String key, boolean value);
    int getInfoFromShared(String key, int defaultValue);
    boolean setInfoToShared(String key, int value);
    long getInfoFromShared(String key, long defaultValue);
    boolean setInfoToShared(String key, long value);
}
