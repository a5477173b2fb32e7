/*
 * Key/value store kept in an SQLCipher database with one TConfig table keyed by KEY. The
 * synchronized string methods open the database through the helper and turn any exception into a
 * logged error with a false or null result. The typed getters and setters convert booleans, ints
 * and longs with String.valueOf and route through those string methods.
 */
package com.brinevik.mobile.component.spstore.configdb;

import android.content.Context;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.component.spstore.ISharePreference;
import com.brinevik.mobile.framework.utils.StringUtil;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库键值存储：加密库 YTConfig.db 的 TConfig(KEY, VALUE) 表
 */
public class DBSharedPreference implements ISharePreference {

    private static final String TAG = "DBSharedPreference";
    private static final String DB_NAME = "YTConfig.db";
    private static final int DB_VERSION = 1;
    private static final String SCHEMA =
            "CREATE TABLE IF NOT EXISTS TConfig (KEY TEXT PRIMARY KEY, VALUE TEXT)";

    /**
     * The helper is built once per instance; the database itself is obtained on each db() call.
     */
    private final YTSQLiteOpenHelper helper;

    public DBSharedPreference(Context context) {
        helper = new YTSQLiteOpenHelper(context, DB_NAME, DB_VERSION, SCHEMA);
    }

    /**
     * Each operation asks the helper for a writable database; this class caches no handle of its
     * own.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    @Override
    public synchronized boolean removeData(String key) {
        try {
            // Deleting a key that does not exist still returns true; true only means no exception
            // was thrown.
            db().delete("TConfig", "KEY = ?", new String[]{key});
            return true;
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    @Override
    public synchronized boolean removeAllData() {
        try {
            db().delete("TConfig", null, null);
            return true;
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    @Override
    public synchronized String getInfoFromShared(String key) {
        Cursor cursor = null;
        try {
            // KEY is the primary key, so at most one row matches. No row gives null, the same as a
            // failure, so callers cannot tell a missing key from an error.
            cursor = db().rawQuery("SELECT VALUE FROM TConfig WHERE KEY = ?", new String[]{key});
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public String getInfoFromShared(String key, String defaultValue) {
        String value = getInfoFromShared(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public synchronized boolean setInfoToShared(String key, String value) {
        try {
            // INSERT OR REPLACE overwrites on a key conflict, so setting an existing key replaces
            // its value. A null value is stored as SQL NULL and reads back as null, just like an
            // absent key.
            db().execSQL("INSERT OR REPLACE INTO TConfig (KEY, VALUE) VALUES (?, ?)", new Object[]{key, value});
            return true;
        } catch (Exception e) {
            Logs.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean getInfoFromShared(String key, boolean defaultValue) {
        String value = getInfoFromShared(key);
        // Only the exact lowercase "true" and "false" written by String.valueOf(boolean) are
        // recognised; "TRUE" or a missing key falls back to defaultValue.
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    @Override
    public boolean setInfoToShared(String key, boolean value) {
        return setInfoToShared(key, String.valueOf(value));
    }

    @Override
    public int getInfoFromShared(String key, int defaultValue) {
        // StringUtil.parseInt trims first, so a stored " 42 " gives 42; missing or unparsable text
        // gives defaultValue.
        return StringUtil.parseInt(getInfoFromShared(key), defaultValue);
    }

    @Override
    public boolean setInfoToShared(String key, int value) {
        return setInfoToShared(key, String.valueOf(value));
    }

    @Override
    public long getInfoFromShared(String key, long defaultValue) {
        try {
            // A missing key passes null to Long.parseLong, which throws; the catch returns
            // defaultValue. Unlike the int path, nothing is trimmed.
            return Long.parseLong(getInfoFromShared(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public boolean setInfoToShared(String key, long value) {
        return setInfoToShared(key, String.valueOf(value));
    }
}
