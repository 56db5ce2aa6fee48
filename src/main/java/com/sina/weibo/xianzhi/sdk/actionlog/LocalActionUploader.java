/*
 * Packs the cached action log records into one JSON array string and wraps it in a request to
 * xz/log/localaction, with the array in the action_logs parameter.
 */
package com.sina.weibo.xianzhi.sdk.actionlog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.util.ActLogUtils;

/**
 * 客户端保存在本地的统计数据
 */
public final class LocalActionUploader extends JsonObjectRequest {
    public LocalActionUploader(String actionLogJson) {
        super(1, "xz/log/localaction", createParams(actionLogJson));
    }

    private static Map<String, String> createParams(String actionLogJson) {
        Map<String, String> params = new HashMap<>();
        params.put("action_logs", actionLogJson);
        return params;
    }

    /**
     * Returns null both when the cache is empty and when any value fails to parse or is not a
     * String, so a single bad entry stops the whole upload.
     */
    public static String collectLocalActions() {
        String ret = null;
        try {
            JSONArray jsonArray = new JSONArray();
            HashMap<String, ?> actLogCache = ActLogUtils.getActLogCache();
            for (String key : actLogCache.keySet()) {
                String obj = (String) actLogCache.get(key);
                jsonArray.put(new JSONObject(obj));
            }
            if (jsonArray.length() == 0) {
                ret = null;
            } else {
                ret = jsonArray.toString();
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
