package com.sina.push.datacenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes one string value per URI through PushDataProvider, so every process of the
 * app sees the same value.
 */
public class ProviderValueStore {

    private final Context context;

    public ProviderValueStore(Context context) {
        this.context = context;
    }

    /**
     * Returns the value stored under the URI, "" when none is stored, or null for a null URI.
     */
    public String getProviderValue(Uri uri) {
        if (uri == null) {
            return null;
        }
        String value = "";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    value = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    public void setProviderValue(Uri uri, String value) {
        if (uri == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(PushDataProvider.COLUMN_VALUE, value);
        context.getContentResolver().insert(uri, values);
    }
}
