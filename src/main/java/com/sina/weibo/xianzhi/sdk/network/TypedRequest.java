package com.sina.weibo.xianzhi.sdk.network;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * A request that parses the response string directly to the type given as type argument.
 */
public abstract class TypedRequest<T> extends NetRequest<T> {

    /**
     * Creates a new POST request.
     * @param url          URL to fetch the response at
     * @param params       params to put into url.
     */
    public TypedRequest(String url, Map<String,String> params) {
        // Method code 1 is fixed for every instance; the constructor doc calls it POST.
        super(1, url, params);
    }

    @Override
    public final T parseResponse(String response) {
        Type superClass = getClass().getGenericSuperclass();

        // walk up from the subclass to the TypedRequest class
        while (superClass instanceof Class && !superClass.equals(TypedRequest.class)) {
            superClass = ( (Class) superClass ).getGenericSuperclass();
        }

        // Still a Class here means the subclass extends raw TypedRequest without a type argument.
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }

        // For FooRequest extends TypedRequest<User>, index 0 is User, so the response parses into
        // User.
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        return JSON.parseObject(response, type);
    }
}
