/*
 * ImageView that accepts only GIF drawables and frees their native resources when it leaves the
 * window.
 */
package com.sina.gifdecoder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * GifView 用于显示GIF Drawable，参见：{@link #setDrawable(Drawable)}。<br>
 * 从窗口移除时回收GIF资源。
 * 
 * @see #setDrawable(Drawable)
 */
public class GifView extends ImageView {

    public GifView(Context widget, AttributeSet attrs, int defStyle) {
        super(widget, attrs, defStyle);
    }

    public GifView(Context widget, AttributeSet attrs) {
        super(widget, attrs);
    }

    public GifView(Context widget) {
        super(widget);
    }

    /**
     * Drawables that are not GifDrawable are ignored, leaving whatever image was shown before.
     */
    public void setDrawable(Drawable drawable) {
        if (drawable instanceof GifDrawable) {
            setImageDrawable((GifDrawable) drawable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The super call runs first; afterwards the held GifDrawable, if any, is recycled while it
        // remains set as the image.
        super.onDetachedFromWindow();

        if (getDrawable() != null && getDrawable() instanceof GifDrawable) {
            ((GifDrawable) getDrawable()).recycle();
        }
    }
}
