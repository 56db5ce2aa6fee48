/*
 * A FrameLayout that fits system windows but pads only by the bottom system inset, dropping left,
 * top and right. On API 19 fitSystemWindows zeroes the other sides of the rect. On API 21 and
 * later the WindowInsets are rewritten before the default handling applies them.
 */
package com.sina.weibo.xianzhi.sdk.immersive;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/**
 * 沉浸式下只保留底部系统窗口边距的FrameLayout.
 */
public class LollipopInsertFrameLayout extends FrameLayout {

    public LollipopInsertFrameLayout(Context context) {
        this(context, null);
    }

    public LollipopInsertFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this flag the default inset handling applies no padding at all.
        setFitsSystemWindows(true);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT == 19) {
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 21) {
            return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(
                    0, 0, 0, insets.getSystemWindowInsetBottom()));
        } else {
            return insets;
        }
    }
}
