/*
 * Routes ad URIs from a WebView to UrlHandler objects. dispatch parses the query, maps a dxad
 * URI's host or a dxmsg URI's path to a handler path such as /open or /close, looks the path up in
 * the caller's handler map and returns that handler's result. Every failure on the way returns
 * false. The static handlers map offers the default three handlers. sendMessage and the notify
 * methods go the other way, calling the page's DX_ReceiveMessage function through a javascript:
 * URL.
 */
package com.weibo.mobileads;

import android.net.Uri;
import android.webkit.WebView;

import com.weibo.mobileads.controller.BaseAdController;
import com.weibo.mobileads.util.AdUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches dxmsg / dxad uris to their handlers
 */
public final class DxUrlDispatcher {

    /**
     * Unmodifiable hashmap
     */
    public static final Map<String, UrlHandler> handlers;
    static {
        // Default path-to-handler table; wrapped as unmodifiable so no caller can change it.
        Map<String, UrlHandler> m = new HashMap<String, UrlHandler>();
        m.put("/open", new OpenHandler());
        m.put("/close", new CloseHandler());
        m.put("/clickad", new ClickHandler());
        handlers = Collections.unmodifiableMap(m);
    }

    /**
     * 根据uri参数 分配相应的处理类
     */
    public static boolean dispatch(final BaseAdController controller,
                                   Map<String, UrlHandler> customHandlers, Uri uri, WebView webView) {

        // 根据uri 获取参数
        HashMap<String, String> params = AdUtil.parseQueryParams(uri);
        // If parsing gives null, no handler is tried.
        if (params == null) {
            return false;
        }

        String path = null;
        if (isDxAdUri(uri)) { // uri是dxad开头
            String action = uri.getHost();
            if (action != null) {
                if ("launch".equals(action)) { // 如果action 是 launch
                    params.put("a", "intent"); // 就加一个参数 a=intent
                    // Renames url to u because OpenHandler reads the target from u; a missing url
                    // gives a null u.
                    params.put("u", params.get("url")); // u=url
                    params.remove("url"); // 移除url参数
                    path = "/open"; // 路径：/open
                } else if ("closecanvas".equals(action)) { // 如果action 是 closecanvas
                    path = "/close"; // 然后得到路径，如：/close
                }
            }
        } else if (isMobileAdsUri(uri)) { // 如果是dxmsg 开头
            // For dxmsg URIs the path is used as is, so only exact keys such as /open match.
            path = uri.getPath(); // /open, /close, /clickad
        }

        // 如果路径为空，返回false
        if (path == null) {
            // dxad hosts other than launch and closecanvas, and URIs of neither scheme, stop here.
            return false;
        }

        // 从Map中取出相应的Handler
        UrlHandler handler = customHandlers.get(path);
        // 如果没取出，返回false
        if (handler == null) {
            // Lookup uses the caller's map, not the static handlers, so a caller wanting the
            // defaults must pass handlers itself.
            return false;
        }

        // 调用Handler的处理方法
        return handler.handle(controller, params, webView);
    }

    /**
     * Indicates if the URI is one of our known types
     */
    public static boolean isDxUri(Uri uri) {
        // Requires a hierarchical URI so that host, path and query can be read.
        return uri != null && uri.isHierarchical() &&
                (isMobileAdsUri(uri) || isDxAdUri(uri));
    }

    /**
     * uri是不是dxmsg开头的
     */
    private static boolean isMobileAdsUri(Uri uri) {
        boolean result = false;
        String scheme = uri.getScheme();
        // Both the scheme dxmsg and the authority mobileads.dx.cn must match.
        if (scheme != null && scheme.equals("dxmsg")){
            String authority = uri.getAuthority();
            if (authority != null && authority.equals("mobileads.dx.cn")){
                result = true;
            }
        }
        return result;
    }

    /**
     * uri开头是不是dxad
     */
    private static boolean isDxAdUri(Uri uri) {
        String scheme = uri.getScheme();
        return (scheme != null && scheme.equals("dxad"));
    }

    /**
     * 向webView发送mssage
     */
    private static void sendMessage(WebView webView, String messageName, String extra) {
        // extra is inserted as raw JavaScript, so it must already be a valid expression such as an
        // object literal.
        if (extra != null)
            evaluateJs(webView, "DX_ReceiveMessage('" + messageName + "', " + extra + ");");
        else
            evaluateJs(webView, "DX_ReceiveMessage('" + messageName + "');");
    }

    private static void evaluateJs(WebView webView, String js) {
        // Runs the script in the page by loading a javascript: URL.
        webView.loadUrl("javascript:" + js);
    }

    public static void notifyShow(WebView webView) {
        // Passes the SDK version string to the page's handler as part of an object literal.
        sendMessage(webView, "onshow", "{'version': 'dx-sdk-onShow-v4.1.0'}");
    }

    public static void notifyHide(WebView webView) {
        // Sent with no second argument.
        sendMessage(webView, "onhide", null);
    }



}
