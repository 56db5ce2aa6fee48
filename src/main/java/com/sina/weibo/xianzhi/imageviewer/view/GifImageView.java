/*
 * Image view that detects its own tap and long press. On touch down it stops its parent from
 * intercepting, records the start point and queues a long-press message for 600 ms later. A move
 * of more than 5 dp from that point cancels the tap and the queued message and lets the parent
 * intercept again. On touch up it clicks only if no long press or large move happened first. The
 * handler, the start point and isCanClick are the state these steps share.
 */
package com.sina.weibo.xianzhi.imageviewer.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class GifImageView extends AppCompatImageView {

    private static final int MESSAGE_LONG_CLICK = 0x65;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True from touch down until a long press fires or the finger moves too far; touch up clicks
     * only while it is still true.
     */
    private boolean isCanClick;


    /**
     * Built with the callback constructor, so the message is handled on the looper of the thread
     * that created the view. After it fires, a later touch up no longer counts as a tap.
     */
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
                // Threshold of 5 dp in pixels, e.g. 10 px at density 2.0, checked separately on
                // each axis.
                float offset = getResources().getDisplayMetrics().density * 5;

                if (dx > offset || dy > offset) {
                    isCanClick = false;
                    handler.removeMessages(MESSAGE_LONG_CLICK);
                    requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                requestDisallowInterceptTouchEvent(true);
                vCenterStart.set(event.getX(), event.getY());
                handler.sendEmptyMessageDelayed(MESSAGE_LONG_CLICK, 600);
                isCanClick = true;
                // Returning true without calling the superclass keeps this view as the target for
                // the rest of the gesture.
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

    private void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
