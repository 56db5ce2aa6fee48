package com.sina.weibo.xianzhi.sdk.network;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.c;
import com.android.volley.i;
import com.android.volley.i$1;
import com.android.volley.toolbox.o;
import com.sina.weibo.xianzhi.sdk.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All request state is static; getInstance returns an instance holding none of it.
 */
public final class RequestManager {

    private static RequestManager instance;
    public final String tag = RequestManager.class.getSimpleName();
    private static i requestQueue;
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
        request.j_2 = new c(30000, 0, 1f);
        // A null or empty tag falls back to "RequestManager", so cancelAll("RequestManager") also
        // reaches untagged requests.
        request.l = TextUtils.isEmpty(tag) ? "RequestManager" : tag;
        request.h = false;
        // The queue is created on the first request, so AppContext.application must be set by
        // then.
        if (null == requestQueue) {
            requestQueue = o.a(AppContext.application);
        }
        requestQueue.a(request);
    }

    public static void cancelAll(final String tag) {
        // Before any request is added, this returns without checking the tag, even for null.
        if (null != requestQueue) {
            i queue = requestQueue;
            if (tag == null) {
                throw new IllegalArgumentException("Cannot cancelAll with a null tag");
            }
            queue.a(new i$1(queue, tag));
        }
    }
}
