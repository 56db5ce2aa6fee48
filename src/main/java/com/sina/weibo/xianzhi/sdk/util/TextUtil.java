package com.sina.weibo.xianzhi.sdk.util;

public final class TextUtil {

    private TextUtil() {
    }

    /**
     * Length in words: a Chinese (non-ASCII) character counts 1, an ASCII character counts half.
     * Null counts 0.
     */
    public static float getTextLength(String text) {
        if (text == null) {
            return 0f;
        }
        float length = 0f;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 0.5f : 1f;
        }
        return length;
    }
}
