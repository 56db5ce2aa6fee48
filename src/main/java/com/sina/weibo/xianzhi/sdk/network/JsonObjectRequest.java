package com.sina.weibo.xianzhi.sdk.network;

import java.util.Map;

import org.json.JSONObject;

public class JsonObjectRequest extends NetRequest {

    /**
     * Creates a new request with the given method.
     *
     * @param method       the request method to use
     * @param url          URL to fetch the JSON at
     */
    public JsonObjectRequest(int method, String url) {
        super(method, url);
    }

    public JsonObjectRequest(int method, String url, Map params) {
        super(method, url, params);
    }

    @Override
    public final Object parseResponse(String response) {
        // Subclasses cannot override this; every JsonObjectRequest result comes from parseJson.
        return parseJson(response);
    }

    /**
     * Returns null when the response is not valid JSON, otherwise the object with hl_is_login
     * added.
     */
    private JSONObject parseJson(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            //add login status to the parsed result.
            json.put("hl_is_login", isLogin);
        } catch (Exception e) {
        }
        return json;
    }
}
