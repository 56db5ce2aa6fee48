package com.sina.weibo.xianzhi.sdk.network.base;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NetParamHashMap extends HashMap {

    /**
     * Keys and values must be Strings, or the cast throws ClassCastException.
     */
    @Override
    public Object put(Object key, Object value) {
        return putParam((String) key, (String) value);
    }

    public final String putParam(String key, String value) {
        // Null or empty values are never stored, and the call then returns null.
        if (!TextUtils.isEmpty(value)) {
            return (String) super.put(key, value);
        }
        return null;
    }


    public final void putIntParam(String key, int t) {
        putParam(key, String.valueOf(t));
    }

    @Override
    public void putAll(Map map) {
        // A null map is ignored; each entry goes through put, so null or empty values are dropped.
        if (map != null) {
            for (Object entry : map.entrySet()) {
                put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
            }
        }
    }
}
