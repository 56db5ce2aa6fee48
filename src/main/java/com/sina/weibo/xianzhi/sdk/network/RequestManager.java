/*
 * Keeps one Volley queue in static fields, created from AppContext.application on the first
 * addRequest, and pushes every request onto it with the same policy: tag, no caching and no
 * retries. Until the first add there is no queue, so cancelAll does nothing and does not check its
 * tag.
 */
package com.sina.weibo.xianzhi.sdk.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.sina.weibo.xianzhi.sdk.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RequestManager {

    private static RequestManager instance;
    public final String tag = RequestManager.class.getSimpleName();
    private static RequestQueue requestQueue;
    private static List<Map<String, String>> pendingHeaders = new ArrayList<>();

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public static <T> void addRequest(Request<T> request, final String tag) {
        // 30000 ms per attempt and zero retries, so a timeout is reported at once; the 1f backoff
        // multiplier has nothing to scale.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        // A null or empty tag becomes "RequestManager", so cancelAll("RequestManager") also
        // cancels untagged requests.
        request.setTag(TextUtils.isEmpty(tag) ? "RequestManager" : tag);
        request.setShouldCache(false);
        if (null == requestQueue) {
            requestQueue = Volley.newRequestQueue(AppContext.application);
        }
        requestQueue.add(request);
    }

    public static void cancelAll(final String tag) {
        if (null != requestQueue) {
            RequestQueue queue = requestQueue;
            if (tag == null) {
                throw new IllegalArgumentException("Cannot cancelAll with a null tag");
            }
            queue.cancelAll(tag);
        }
    }
}
