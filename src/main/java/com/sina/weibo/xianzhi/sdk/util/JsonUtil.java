package com.sina.weibo.xianzhi.sdk.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to an object, fields matched by name through fastjson.
 */
public final class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
