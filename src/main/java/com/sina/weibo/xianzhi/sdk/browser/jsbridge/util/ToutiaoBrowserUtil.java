/*
 * Reflection helpers for calling methods by name, plus URL rewriting that appends fixed query
 * parameters. evaluateJavascript calls WebView.evaluateJavascript through invokeParamsMethod on
 * KitKat and later, and falls back to loadUrl on older releases. The invoke* methods look up
 * public methods, inherited ones included, with getMethod, and swallow every exception. A missing
 * method or a failure inside the call therefore gives a null result or does nothing; only the
 * static boolean variant reports failure. getModifiedUrl relies on queryToMap to decide which
 * parameters to add.
 */
package com.sina.weibo.xianzhi.sdk.browser.jsbridge.util;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ToutiaoBrowserUtil {

	private static final String TAG = "ToutiaoBrowserUtil";

	public static void evaluateJavascript(WebView webview, String url, ValueCallback<String> resultCallback){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // Any exception from the reflective call is swallowed, so a failure here neither runs
            // the script nor falls back to loadUrl.
            invokeParamsMethod(webview, "evaluateJavascript",
                                  new Class<?>[]{ String.class, ValueCallback.class },
                                  new Object[]{ url, resultCallback });
		}else{
            webview.loadUrl(url);
		}
	}

    public static Object invokeParamsMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object[] parameters){
        Object result = null;
        Class<?> target = instance.getClass();
        try {
            Method method = target.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            result = method.invoke(instance, parameters);
        } catch (Exception e) { }

        return result;
    }

    /**
     * Calls a static method that takes one primitive boolean, using a null receiver; returns false
     * if the lookup or the call throws.
     */
    public static boolean invokeVoidMethod(Class<?> clazz, String methodName, boolean param){
        boolean result = true;
        try{
            Method method = clazz.getMethod(methodName, Boolean.TYPE);
            method.invoke(null, param);
        }catch(Exception e){
            result = false;
        }

        return result;
    }

    public static void invokeVoidMethod(Object instance, String methodName){
        Class<?> target = instance.getClass();
        try {
            Method method = target.getMethod(methodName);
            method.invoke(instance);
        } catch (Exception e) { }
    }

    public static void invokeVoidMethod(Object instance, String methodName, boolean param) {
        Class<?> target = instance.getClass();
        try {
            Method method = target.getMethod(methodName, Boolean.TYPE);
            method.invoke(instance, param);
        } catch (Exception e) { }
    }

    public static Object invokeMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object[] parameters) {
        Object result = null;
        Class<?> target = instance.getClass();
        try {
            Method method = target.getMethod(methodName, parameterTypes);
            result = method.invoke(instance, parameters);
        } catch (Exception e) { }

        return result;
    }


    public static String getModifiedUrl(String urlString) {
        StringBuilder buffer = new StringBuilder(urlString);
        try {
            URL url = new URL(urlString);
            String query = url.getQuery();
            // With a fragment present the URL is returned unchanged, because appending to the end
            // of the string would put the parameters inside the fragment.
            if (!TextUtils.isEmpty(url.getRef())) {
                // url带有锚点时不做修改
                return urlString;
            }
            if (TextUtils.isEmpty(query)) {
                buffer.append("?wm=3258_0023");
            } else {
                Map<String, String> map = queryToMap(query);
                if (!map.containsKey("wm")) {
                    buffer.append("&wm=3258_0023");
                }
                if (map.containsKey("ref")) {
                    buffer.append("&noconfirm=1");
                }
            }
            return buffer.toString();
        } catch (Exception e) {
        }
        return urlString;
    }

    public static Map<String, String> queryToMap(String query) {
        Map<String, String> result = new HashMap<String, String>();
        for (String param : query.split("&")) {
            // Splitting "a=b=c" gives three parts and keeps only "b"; "a=" and "a" both map to an
            // empty string, and empty segments from "&&" are skipped.
            String pair[] = param.split("=");
            if (pair.length>1) {
                result.put(pair[0], pair[1]);
            }else{
                if (!pair[0].isEmpty()){
                    result.put(pair[0], "");
                }
            }
        }
        return result;
    }
}
