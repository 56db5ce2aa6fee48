/*
 * Keeps one store over a local SQLite database whose table tbl_onceparams holds name/value pairs.
 * The store opens the database when it is created and reopens it through getDatabase whenever the
 * handle is missing or closed. The inner helper creates the table and rebuilds it on a version
 * upgrade.
 */
package com.weibo.mobileads.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores parameters meant for one-time use in a local database.
 * 
 */
public final class OnceParamStore {
    private static OnceParamStore instance = null;

    private SQLiteDatabase database = null;

    private Context context = null;

    private OnceParamStore(Context context) {
        this.context = context;
        getDatabase();
    }

    /**
     * Each reopen builds a new helper with the saved context and takes a writable database.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = new ParamDbHelper(context).getWritableDatabase();
        }
        return database;
    }

    /**
     * The first caller's context is kept for every later reopen; contexts passed later are
     * ignored.
     */
    public static OnceParamStore getInstance(Context context) {
        if (null == instance) {
            instance = new OnceParamStore(context);
        }
        return instance;
    }

    /**
     * Deletes every row. Failures are logged and swallowed, so callers get no signal.
     */
    public synchronized void clearParams() {
        try {
            getDatabase().execSQL("delete from tbl_onceparams");
        } catch (Exception ex) {
            AdLog.logError("clearParams", ex);
        }
    }

    /**
     * Database Helper
     * 
     */
    private final class ParamDbHelper extends SQLiteOpenHelper {

        public ParamDbHelper(Context context) {
            // Version 2: raising this number triggers onUpgrade, which drops and recreates the
            // table and discards the stored pairs.
            super(context, "sinamobileadparams.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            String sql = "create table if not exists tbl_onceparams(paramname varchar(50),paramvalue varchar(50))";
            database.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Only an upgrade drops the table; equal or lower versions leave it alone here.
            if (newVersion > oldVersion) {
                database.execSQL("DROP TABLE IF EXISTS tbl_onceparams");
                onCreate(database);
            }
        }
    }
}
