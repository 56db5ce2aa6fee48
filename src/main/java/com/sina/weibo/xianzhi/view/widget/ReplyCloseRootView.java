/*
 * A FrameLayout that inflates a layout holding a ReplyCloseView and maps a swipe portion to visual
 * feedback. Below 1 it resets its scale and hands the portion to the close view. From 1 to 1.2 it
 * fills the close view and scales the whole layout about its center by the portion itself.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.R;

/**
 * @类名：ReplyCloseRootView
 * @描述：下滑关闭的根布局
 */

public class ReplyCloseRootView extends FrameLayout {

    private final static String TAG = ReplyCloseRootView.class.getSimpleName();

    /**
     * 关闭view
     */
    private ReplyCloseView closeView;

    public ReplyCloseRootView(Context context) {
        this(context, null);
    }

    public ReplyCloseRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyCloseRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化子view
     */
    public void initView() {
        // Inflating with this as the root attaches the content here, so the lookup searches this
        // view's children.
        View view = inflate(getContext(), R.layout.e6, this);
        closeView = (ReplyCloseView) view.findViewById(R.id.bh);
    }

    /**
     * 设置比例
     *
     * @param swipePortion 比率
     */
    public void setCloseViewPortion(float swipePortion) {
        if (swipePortion < 1.f) {
            if (getScaleX() != 1.0f || getScaleY() != 1.0f) {
                setScaleX(1.0f);
                setScaleY(1.0f);
            }

            if (closeView != null) {
                closeView.setclosePortion(swipePortion);
            }
        } else if (swipePortion <= 1.2) {
            if (closeView != null) {
                closeView.setFullPortion();
            }
            //大于1的时候直接缩放整个布局
            setPivotX(getWidth() / 2);
            setPivotY(getHeight() / 2);
            setScaleX(swipePortion);
            setScaleY(swipePortion);
        }
    }
}
