/*
 * Base for model objects filled from a JSONObject by parse, which the constructor calls before
 * subclass field initializers run.
 */
package com.sina.weibo.xianzhi.sdk.network.base;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class JsonDataObject implements Serializable {
    protected static String parseErrorMessage = "Problem parsing API response";

    public JsonDataObject(JSONObject source) {
        parse(source);
    }

    public abstract JsonDataObject parse(JSONObject source);
}
