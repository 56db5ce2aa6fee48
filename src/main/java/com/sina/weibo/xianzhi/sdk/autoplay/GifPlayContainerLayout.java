/*
 * A RelativeLayout that adds no behaviour of its own; its constructors pass straight to
 * RelativeLayout so it can be built in code or inflated from XML. The four-argument form needs API
 * 21.
 */
package com.sina.weibo.xianzhi.sdk.autoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GifPlayContainerLayout extends RelativeLayout {
    public GifPlayContainerLayout(Context context) {
        super(context);
    }

    public GifPlayContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifPlayContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GifPlayContainerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
