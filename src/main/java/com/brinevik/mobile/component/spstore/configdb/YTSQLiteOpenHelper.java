/*
 * Opens a SQLCipher database keyed by a value derived from its own name and builds its schema from
 * one SQL string split into statements. onCreate and onUpgrade both run that same string, so a
 * version change reapplies the whole schema rather than migrating step by step, and an empty
 * string leaves the database untouched.
 */
package com.brinevik.mobile.component.spstore.configdb;

import android.content.Context;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.security.codec.Md5Util;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class YTSQLiteOpenHelper extends SQLiteOpenHelper{
    /**
     * Md5Util.encode of the database name, passed as the SQLCipher password on every writable
     * open.
     */
    private String dbNameHash = null;
    private String schemaSql = null;

    public YTSQLiteOpenHelper(Context context, String dbName, int version, String schemaSql) {
        super(context, dbName, null, version);
        this.dbNameHash = Md5Util.encode(dbName);
        this.schemaSql=schemaSql;
    }

    private void executeSchema(SQLiteDatabase db) {
        if (StringUtil.isEmpty(schemaSql)) {
            return;
        }
        executeSql(db, schemaSql);
    }

    private void executeSql(SQLiteDatabase db, String sql) {
        try {
            // String.split drops trailing empty pieces, so "a;b;" runs two statements, but a
            // semicolon inside a quoted literal would cut a statement in two.
            String[] statements = sql.split(";");
            for (int i = 0; i < statements.length; i++) {
                db.execSQL(statements[i]);
            }
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
            // Rethrown so the open helper rolls back and records no version; the next open retries.
            throw e;
        }
    }

    /**
     * Reruns the creation SQL on a database that already holds the old tables, so each statement
     * must succeed a second time or the upgrade rethrows.
     */
    private void executeUpgradeSchema(SQLiteDatabase db) {
        if (StringUtil.isEmpty(schemaSql)) {
            return;
        }
        executeSql(db, schemaSql);
    }

    /**
     * Lets callers open the database without supplying the key themselves.
     */
    public SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(dbNameHash);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logs.d("YTSQLiteOpenHelper", "onCreate");

        executeSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logs.d("YTSQLiteOpenHelper", "onUpgrade");

        executeUpgradeSchema(db);
    }

}
