package com.sina.weibo.xianzhi.sdk.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * True when the whole text matches the regular expression; null text never matches.
     */
    public static boolean matches(String regex, String text) {
        return text != null && Pattern.matches(regex, text);
    }
}
