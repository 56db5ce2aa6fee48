/*
 * A NestedScrollView that, when a drag continues at the top or bottom scroll limit, shifts its
 * first child by re-laying it out and animates it back on release. commOnTouchEvent moves the
 * child and saves its resting bounds in originalRect, which stays empty while no bounce is
 * pending; while the child is off those bounds, onTouchEvent consumes events instead of scrolling.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class BounceScrollView extends NestedScrollView {
    private static final String TAG = BounceScrollView.class.getSimpleName();
    // 设置最大回弹距离
    private static final int MAX_BOUNCE_DISTANCE = 500;
    // 设置回弹动画的时长
    private static final int ANIMATION_DURATION = 400;
    // ScrollView的容器
    private View rootContainer;
    /**
     * Y of the previous MOVE event, used to get the drag distance per event.
     */
    private float y;
    private Rect originalRect = new Rect();
    private boolean isCount = false;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            rootContainer = getChildAt(0);
            rootContainer.setClickable(true);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (rootContainer != null) {
            commOnTouchEvent(ev);
            // While the child is displaced, events are consumed so the scroll view does not scroll
            // underneath the bounce.
            return isNeedInterceptEvent() ? true : super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    private void commOnTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            // DOWN does not record y, so the first MOVE of a gesture has isCount false and its
            // distance is forced to 0 rather than measured from a stale y.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                float temp = y;
                float yy = ev.getY();
                int distanceY = (int) (yy - temp);
                if (!isCount) {
                    distanceY = 0;
                }
                y = yy;
                // 手指向下滑动y为正数，
                if (isNeedMove()) {
                    if (originalRect.isEmpty()) {
                        // 记录RootContainer的正常情况下的位置，用于回弹
                        originalRect.set(rootContainer.getLeft(), rootContainer.getTop(), rootContainer.getRight(), rootContainer.getBottom());
                    }
                    // Both arguments call calculateDeltaY before layout runs, so top and bottom
                    // move by the same amount and the child keeps its height.
                    rootContainer.layout(rootContainer.getLeft(), rootContainer.getTop() + calculateDeltaY(distanceY), rootContainer.getRight(), rootContainer.getBottom() + calculateDeltaY(distanceY));
                }
                isCount = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isNeedAnimation()) {
                    animation();
                }
                isCount = false;
                break;
        }
    }

    private void animation() {
        // 开启RootContainer回弹的动画
        TranslateAnimation taAnimation = new TranslateAnimation(0, 0, rootContainer.getTop(), originalRect.top);
        // 设置动画执行时长
        taAnimation.setDuration(ANIMATION_DURATION);
        // 设置动画插值器，DecelerateInterpolator()动画速度会越来越慢
        taAnimation.setInterpolator(new DecelerateInterpolator());
        // The animation only alters drawing: the child is laid out at its resting bounds at once
        // while the translation draws it moving from its displaced top toward originalRect.top.
        rootContainer.startAnimation(taAnimation);
        rootContainer.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        // 清空记录
        originalRect.setEmpty();
    }

    // 是否需要回弹
    private boolean isNeedAnimation() {
        return !originalRect.isEmpty();
    }

    // 是否已滚动到顶部或底部，此时需要移动容器
    private boolean isNeedMove() {
        // offset is the largest scroll position, so this is true at the top or bottom; when the
        // content is shorter than the view, only scrollY 0 matches.
        int offset = rootContainer.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();
        if (scrollY == 0 || scrollY == offset) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isNeedInterceptEvent() {
        boolean flag = false;
        if (!originalRect.isEmpty()) {
            if (rootContainer.getTop() < originalRect.top || rootContainer.getBottom() > originalRect.bottom) {
                // 容器已偏离原位置，需要拦截Touch事件
                flag = true;

            }
        }
        return flag;
    }

    /**
     * 计算手指滑动时的偏移量
     */
    private int calculateDeltaY(int distanceY) {
        // 计算当前可移动的距离
        int currentMaxDistance = MAX_BOUNCE_DISTANCE - Math.abs(rootContainer.getTop());
        // 手指移动的距离 大于 当前可移动的 距离
        if (Math.abs(distanceY) > currentMaxDistance) {
            // A single move larger than the remaining distance, 500 minus the absolute top, yields
            // 0; otherwise, with the top at 100, 400 remains and a 20 pixel move scales by 400/500
            // to 16.
            return 0;
        }
        // 偏离越远，每次移动的偏移量越小
        return (int) ((currentMaxDistance / (MAX_BOUNCE_DISTANCE * 1.0f)) * distanceY);
    }
}
