package com.sina.weibo.xianzhi.common;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Pinyin of Chinese characters (for sorting names), on the platform's ICU "Han-Latin" transliteration
 * (API 29+); before that it stays uninitialised.
 */
public class PinyinHelper {
    public static boolean initialized;
    private static Transliterator transliterator;

    public static synchronized void init(Context context) {
        if (initialized || Build.VERSION.SDK_INT < 29) {
            return;
        }
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        initialized = true;
    }

    /** The toneless pinyin of a Chinese character, upper case; any other character as it is. */
    public static String getPinyin(char c) {
        String text = String.valueOf(c);
        if (!initialized || Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return text;
        }
        return transliterator.transliterate(text).trim().toUpperCase();
    }
}
