/*
 * Keeps touch-handling exceptions from propagating out of a ViewPager. Each override runs the
 * parent handler in a try block, prints any caught exception and returns false.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @类名：CustomViewPager
 * @描述：自定义左右滑动，防止滑动到边缘时出现崩溃问题
 */

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            // A caught failure leaves result false, so the event is reported as not consumed.
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            // Only IllegalArgumentException is caught here and in onTouchEvent. Other exceptions
            // propagate to dispatchTouchEvent, which catches any Exception.
            result = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }
}
