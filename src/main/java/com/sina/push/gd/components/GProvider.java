/*
 * Content provider that stores nothing; query, insert, update and delete each only trigger a
 * report tagged "action_provider". query and getType return null, insert returns null, and update
 * and delete return 0. query and delete pass an empty ContentValues, so the report uses the
 * "default" caller name and a null client id. insert and update forward the caller's values.
 */
package com.sina.push.gd.components;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.sina.push.gd.util.DebugFlags;
import com.sina.push.gd.util.Logger;
import com.sina.push.guard.model.GuardDebugException;

public class GProvider extends ContentProvider {

    private static final String TAG = Logger.getTag(GProvider.class);
    @Override
    public boolean onCreate() {
        // No setup is done, so the provider always reports that it loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.debug(TAG, "query uri:" + uri);
        dispatchValues(new ContentValues());
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger.debug(TAG, "insert uri:" + uri + " values:" + values);
        dispatchValues(values);
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.debug(TAG, "delete uri:" + uri);
        dispatchValues(new ContentValues());
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.debug(TAG, "update uri:" + uri + " values:" + values);
        dispatchValues(values);
        return 0;
    }

    /**
     * Failures are logged and swallowed, so the caller still gets the normal null or 0 result.
     * This includes a null values argument from insert or update, which fails inside
     * reportFromValues. Only in debug builds does the failure reach the caller, wrapped in
     * GuardDebugException.
     */
    private void dispatchValues(ContentValues values) {
        try {
            callServiceProxy(values);
        } catch (Throwable e) {
            Logger.error(TAG, "Catch Throwable when GProvider callServiceProxy", e);
            if(DebugFlags.isDebug()) {
                throw new GuardDebugException(e);
            }
        }
    }

    private void callServiceProxy(ContentValues values) {
        ActionReporter.reportFromValues(getContext(), values, "action_provider");
    }

}
