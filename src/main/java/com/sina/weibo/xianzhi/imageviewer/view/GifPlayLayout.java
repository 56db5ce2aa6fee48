/*
 * Frame layout with the same tap and long-press detection as GifImageView. Touch down blocks the
 * parent from intercepting and queues a long press for 600 ms. A move beyond 5 dp cancels both and
 * releases the parent. Touch up clicks only when neither happened. Because
 * requestDisallowInterceptTouchEvent is overridden, requests made by child views also go straight
 * to this layout's parent.
 */
package com.sina.weibo.xianzhi.imageviewer.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class GifPlayLayout extends FrameLayout {

    private static final int MESSAGE_LONG_CLICK = 0x65;

    public GifPlayLayout(Context context) {
        super(context);
    }

    public GifPlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifPlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isCanClick;


    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_LONG_CLICK) {
                isCanClick = false;
                performLongClick();
            }
            return true;
        }
    });

    private PointF vCenterStart;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (vCenterStart == null) {
            vCenterStart = new PointF(0, 0);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - vCenterStart.x);
                float dy = Math.abs(event.getY() - vCenterStart.y);
                // 5 dp expressed in pixels; at density 3.0 the threshold is 15 px on either axis.
                float offset = getResources().getDisplayMetrics().density * 5;

                if (dx > offset || dy > offset) {
                    isCanClick = false;
                    handler.removeMessages(MESSAGE_LONG_CLICK);
                    //将事件分发回父类
                    requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                requestDisallowInterceptTouchEvent(true);
                vCenterStart.set(event.getX(), event.getY());
                handler.sendEmptyMessageDelayed(MESSAGE_LONG_CLICK, 600);
                isCanClick = true;
                // Returning true here without calling the superclass keeps this layout as the
                // target for the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
                if (isCanClick) {
                    performClick();
                }
                handler.removeMessages(MESSAGE_LONG_CLICK);
                break;
            case MotionEvent.ACTION_SCROLL:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 只把请求转发给父容器，不作用于本布局自身
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
