/*
 * Thin wrappers that resolve strings, colors, drawables and dimensions through
 * AppContext.application, so callers need no Context of their own.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.sina.weibo.xianzhi.sdk.AppContext;

/**
 * Reads the app's resources through the application context.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static String getString2(int resId, Object... formatArgs) {
        // With no format arguments the plain getString is used, so a string containing % comes
        // back as written instead of being parsed as a format.
        if (formatArgs.length == 0) {
            return AppContext.application.getResources().getString(resId);
        }
        return AppContext.application.getResources().getString(resId, formatArgs);
    }

    public static int getColor2(int resId) {
        return ContextCompat.getColor(AppContext.application, resId);
    }

    public static Drawable getDrawable2(int resId) {
        return ContextCompat.getDrawable(AppContext.application, resId);
    }

    public static float getDimension2(int resId) {
        return AppContext.application.getResources().getDimension(resId);
    }

    /**
     * The same color with its alpha replaced (0-255).
     */
    public static int withAlpha(int color, int alpha) {
        // Only the alpha changes: withAlpha(0xFF336699, 128) gives 0x80336699.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
