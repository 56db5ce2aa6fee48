package com.sina.push.datacenter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Holds the values behind DataUriProvider's URIs (app id, gdids) for all processes of the app.
 * Each URI's last path segment is a key; a query returns one row with column "value", an insert
 * or update stores the "value" of the given values. Declared in the manifest with authority
 * "&lt;package&gt;.pushdata", not exported.
 */
public class PushDataProvider extends ContentProvider {

    public static final String COLUMN_VALUE = "value";
    private static final String PREFERENCES_NAME = "sina_push_data";

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { COLUMN_VALUE });
        String key = uri.getLastPathSegment();
        if (key != null && preferences().contains(key)) {
            cursor.addRow(new Object[] { preferences().getString(key, "") });
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = uri.getLastPathSegment();
        if (key == null) {
            return 0;
        }
        preferences().edit().remove(key).commit();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String key = uri.getLastPathSegment();
        if (key == null || values == null) {
            return 0;
        }
        preferences().edit().putString(key, values.getAsString(COLUMN_VALUE)).commit();
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }
}
