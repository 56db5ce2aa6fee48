/*
 * Reports an ad click to a URL built from a parameter map, on whatever thread runs it. The
 * constructor picks the route once from a grey feature flag. One route sends a URL with an encoded
 * query string to WeiboAdTracking.trackUrl. The other posts through WeiboNet and records the
 * outcome with AdUtil.trackTypedEvent, using the shared bundle's type, is_ok and msg fields.
 */
package com.weibo.mobileads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.net.WeiboNet;
import com.weibo.mobileads.controller.WeiboAdTracking;
import com.weibo.mobileads.util.AdUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Describe:点击统计类
 */
public final class ClickTracker implements Runnable {

    private boolean useMma = true;  // 是否通过mma统计
    private String url = null;      // 接口地址
    private Map<String, Object> params;   // 请求参数
    Bundle bundle = new Bundle ();
    private Context context;
    private TrackingListener listener;

    public interface TrackingListener {}

    /**
     * 构造函数：初始化相关信息，判断是sdk统计，还是网络统计
     */
    public ClickTracker(String url, Map<String, Object> params, Context context) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.listener = null;
        // The mma route is used unless the "wb_biz_adclick_mma_disable" flag is enabled, and the
        // choice is fixed for this instance.
        this.useMma = !AdUtil.isGreyFeatureEnabled("wb_biz_adclick_mma_disable"); // sdk统计 or 网络统计
    }

    @Override
    public void run() {
        if (bundle == null) { // bundle 为空就初始化bundle，并置入type信息
            bundle = new Bundle ();
        }
        // The type is set on every run, although only the net route reads the bundle.
        bundle.putString("type", "sdkclick");

        if(useMma) {
            trackWithSdk();
        }else {
            trackWithNet();
        }
    }

    private void trackWithSdk(){
        // A null or empty url sends nothing.
        if(!TextUtils.isEmpty(url)){
            StringBuilder sb = new StringBuilder();
            sb.append(url).append("?");
            if(params != null && params.size() != 0){
                Iterator iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    try {
                        // Entries appear in the map's iteration order; for example {a=1, b="x y"}
                        // yields url?a=1&b=x+y&, because URLEncoder turns a space into "+".
                        sb.append((String) entry.getKey()).append("=").append(
                                URLEncoder.encode(entry.getValue().toString(),"utf-8"));
                        sb.append("&");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Removes the trailing "&"; with no params the URL keeps its trailing "?".
                sb.deleteCharAt(sb.length() - 1);
            }
            WeiboAdTracking.getInstance().trackUrl(sb.toString());
        }
    }

    private void trackWithNet(){
        /**
         * setup request
         */
        Bundle params = new Bundle();
        if(this.params != null)
        for(String key : this.params.keySet()){
            String value = "";
            // Null values are sent as empty strings.
            if(this.params.get(key) != null){
                value = this.params.get(key).toString();
            }
            params.putString(key, value);
        }
        /**
         * execute request
         */
        try {
            // is_ok starts as "0", so it only becomes "1" after a confirmed response.
            bundle.putString("is_ok", "0");
            String res = WeiboNet.postRequest(context.getApplicationContext(), url,params);
            // A trimmed response such as "status OK\n" counts as success; any other response sends
            // no event.
            if (res.trim().endsWith("OK")) {
                bundle.putString("is_ok", "1");
                AdUtil.trackTypedEvent(bundle);
            }
        } catch (Exception e) {
            bundle.putString("is_ok", "0");
            // String.valueOf writes "null" when the exception has no message.
            bundle.putString("msg", String.valueOf(e.getMessage()));
            AdUtil.trackTypedEvent(bundle);
        }
    }
}
