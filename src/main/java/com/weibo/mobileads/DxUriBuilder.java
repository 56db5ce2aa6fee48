package com.weibo.mobileads;

import android.net.Uri;

import java.util.HashMap;

/**
 * Utility class to build various dxmsg uris.
 */
public final class DxUriBuilder {

    /**
     * Build a dxmsg uri for the action with the map entries as query parameters
     */
    public static Uri buildUri(String action, HashMap<String,Object> params) {
        String baseUriStr = "dxmsg://mobileads.dx.cn/" + action +  "?";

        if (params.size() > 0) {
            for (String key : params.keySet()) {
                baseUriStr += key + "=" + Uri.encode(params.get(key).toString()) + "&";
            }
        }

        return Uri.parse(baseUriStr);
    }

    /**
     * Create launch app uri
     */
   public static Uri appUri(String u) {
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("a", "app");
        params.put("u", u);
        return buildUri("open", params);
    }

    /**
     * Create launch map uri
     */
    public static Uri mapUri(String u) {
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("a","map");
        params.put("u",u);
        return buildUri("open", params);
    }

    /**
     * Create launch browser uri
     */
    public static Uri browserUri(String u) {
        HashMap params = new HashMap();
        params.put("a", "browser");
        params.put("u","http://www.baidu.com/s?wd="+u);
        return buildUri("open", params);
    }

    /**
     * Create phone call uri
     */

    public static Uri callUri(String u) {
        HashMap params = new HashMap();
        params.put("a", "call");
        params.put("u", "tel:"+u);
        return buildUri("open", params);
    }


    /**
     * Create openUrl uri
     */
    public static Uri openUrlUri(String u) {
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("a","openUrl");
        params.put("u",u);
        return buildUri("open", params);
    }

    /**
     * Create downloadAndRun uri
     */
    public static Uri downloadUri() {
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("a","downloadAndRun");
        return buildUri("open", params);
    }

}
