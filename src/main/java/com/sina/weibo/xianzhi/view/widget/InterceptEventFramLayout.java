/*
 * A FrameLayout that takes every touch gesture away from its children and handles it in its own
 * onTouchEvent.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * @类名：InterceptEventFramLayout
 * @描述：拦截所有触摸事件的FrameLayout
 */

public class InterceptEventFramLayout extends FrameLayout {
    public InterceptEventFramLayout(Context context) {
        super(context);
    }

    public InterceptEventFramLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptEventFramLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true even for ACTION_DOWN means children never receive the gesture. Their click
     * listeners never fire.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //此处会拦截所有的touch事件
        return true;
    }
}
