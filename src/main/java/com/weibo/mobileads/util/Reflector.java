package com.weibo.mobileads.util;

import java.lang.reflect.Method;

/**
 * Reads static fields and calls methods by name, for platform members that may be missing.
 */
public final class Reflector {

    public static Object getStaticField(String className, String fieldName) throws Exception {
        return Class.forName(className).getField(fieldName).get(null);
    }

    /**
     * Returns null when the method is missing or the call fails.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes,
            Object[] args) {
        try {
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
