/*
 * Abstract base for table DAOs: subclasses supply the table name and a context, and every helper
 * goes through getDatabase, which lazily opens a writable database from AdDatabaseHelper. The
 * handle is cached in a static field, so all DAO instances share one connection. context must be
 * set before the first access while that shared handle is null or closed.
 */
package com.weibo.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
    /**
     * Shared across every subclass and instance; replaced whenever it is found closed.
     */
    protected static SQLiteDatabase database;
    protected Context context;

    static {
        database = null;
    }

    public BaseDao() {
        super();
    }

    protected final SQLiteDatabase getDatabase() {
        // Reopens when never opened or closed elsewhere, so callers always get an open handle.
        if (database == null || !database.isOpen())
            database = AdDatabaseHelper.getInstance(context)
                    .getWritableDatabase();
        return database;
    }

    protected abstract String getTableName();

    /**
     * Null-safe and idempotent, so it can run in a finally block whatever the query produced.
     */
    protected static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * No grouping, having or ordering; the caller owns the returned cursor and must close it, for
     * example with closeCursor.
     */
    protected final Cursor query2(String[] columns, String whereClause,
            String[] paramArgs) {
        return getDatabase().query(getTableName(), columns, whereClause,
                paramArgs, null, null, null);
    }

    protected final Cursor rawQuery2(String sql, String[] paramArgs) {
        Cursor cursor = getDatabase().rawQuery(sql, paramArgs);
        return cursor;
    }

    protected final void execSqlWithArgs(String sql, Object[] paramArgs) {
        getDatabase().execSQL(sql, paramArgs);
    }

    protected final void execSql(String sql) {
        getDatabase().execSQL(sql);
    }

    /**
     * Unlike the other helpers this one is not final, so subclasses may override how updates are
     * applied.
     */
    protected void update2(ContentValues contentvalues, String whereClause,
            String[] args) {
        getDatabase().update(getTableName(), contentvalues, whereClause, args);
    }

    protected final void insert2(ContentValues values) {
        getDatabase().insert(getTableName(), null, values);
    }

    protected final void delete2(String whereClause, String[] paramArgs) {
        getDatabase().delete(getTableName(), whereClause, paramArgs);
    }
}
