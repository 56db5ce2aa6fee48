package com.sina.weibo.xianzhi.sdk.network;

import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.ServerToggle;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.network.base.HeaderProvider;
import com.sina.weibo.xianzhi.sdk.network.base.NetExecutor;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.network.endpoints.ServerUrlProvider;
import com.sina.weibo.xianzhi.sdk.network.endpoints.UrlProvider;
import com.sina.weibo.xianzhi.sdk.network.volley.RequestExecutor;
import com.sina.weibo.xianzhi.sdk.storage.preference.DebugSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base of every API request: method 0 is GET, 1 is POST. A relative path ("xz/..." or "/xz/...")
 * is put on the server base; the common parameters from headerProvider go with every request, in
 * the query for GET and in the body for POST. prepare() builds url and params before each send.
 */
public abstract class NetRequest<T> {

    /**
     * getHeaders() gives the common parameters, getHeadersFor(url) the cookie headers.
     */
    public static HeaderProvider headerProvider;

    private static final UrlProvider urlProvider = new ServerUrlProvider();

    /**
     * Hosts of the fixed API and account servers; with the test server on, their absolute URLs go
     * to the test server too.
     */
    private static final List<String> serverHosts = Arrays.asList(
            Uri.parse(urlProvider.getHttpUrl()).getHost(), "api.weibo.cn", "api.account.example");

    public String url;
    public int method;
    public boolean isLogin;
    public NetExecutor<T> executor = new RequestExecutor<T>();

    private final String path;
    private final Map<String, String> params;
    private Map<String, String> requestParams;

    public NetRequest(int method, String url) {
        this(method, url, null);
    }

    public NetRequest(int method, String url, Map params) {
        this.method = method;
        this.url = url;
        this.path = url;
        this.params = params;
    }

    protected Map<String, String> buildParams() {
        NetParamHashMap map = new NetParamHashMap();
        map.putAll(params);
        return map;
    }

    protected Map<String, String> getParams() {
        return buildParams();
    }

    public Map<String, String> getHeaders() {
        return headerProvider.getHeadersFor(url);
    }

    public final Map<String, String> param() {
        return requestParams;
    }

    public abstract T parseResponse(String response);

    /**
     * Builds the full url and the parameters (common ones first, the request's own win).
     */
    public void prepare() {
        isLogin = LoginChecker.isLoggedIn();
        NetParamHashMap all = new NetParamHashMap();
        all.putAll(headerProvider.getHeaders());
        all.putAll(getParams());
        requestParams = all;
        String full = resolveUrl(path);
        if (method != 1) {
            Uri.Builder builder = Uri.parse(full).buildUpon();
            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            full = builder.build().toString();
        }
        url = full;
    }

    public final void execute(SuccessListener<T> listener, ErrorListener errorListener) {
        execute(null, listener, errorListener);
    }

    public final void execute(String tag, SuccessListener<T> listener, ErrorListener errorListener) {
        prepare();
        executor.executeAsync(this, tag, listener, errorListener);
    }

    public final T requestSync(String tag) {
        prepare();
        return executor.execute(this, tag);
    }

    public final T fetchJson(String tag) {
        return requestSync(tag);
    }

    public final T fetchResult(String tag) {
        return requestSync(tag);
    }

    public static void cancel(String tag) {
        RequestManager.cancelAll(tag);
    }

    /**
     * With the test server on (ServerToggle.testServerEnabled), relative paths and absolute URLs
     * of the API/account hosts use ServerUrlProvider.getDebugUrl().
     */
    private static String resolveUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Uri uri = Uri.parse(url);
            if (!ServerToggle.testServerEnabled || !serverHosts.contains(uri.getHost())) {
                return url;
            }
            String rest = url.substring(url.indexOf(uri.getHost()) + uri.getHost().length());
            rest = rest.replaceFirst("^:\\d+", "");
            url = rest;
        }
        String base;
        if (ServerToggle.testServerEnabled) {
            base = urlProvider.getDebugUrl();
        } else if (DebugSettings.getInstance().httpsChoice.value == 1) {
            base = urlProvider.getHttpsUrl();
        } else {
            base = urlProvider.getHttpUrl();
        }
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }
}
