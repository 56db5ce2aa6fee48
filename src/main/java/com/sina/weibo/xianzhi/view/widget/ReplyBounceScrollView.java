/*
 * A NestedScrollView whose first child is a MainFeedList. When the list's RecyclerView sits at its
 * top and the finger pulls down, it takes the gesture and moves the RecyclerView down by re-laying
 * it out with damped offsets. onInterceptTouchEvent decides when to take the gesture. onTouchEvent
 * passes each event to commonTouchEvent, which moves the container, reports its top to the
 * OnScrollDownListener, and on release animates back to the saved position. originalRect stores
 * the position before the first move; empty means nothing has moved. Releasing past half of
 * MAX_BOUNCE_DISTANCE fires onReleased.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.sina.weibo.xianzhi.mainfeed.MainFeedList;

/**
 * @类名：ReplyBounceScrollView.java
 * @描述：弹性滑动NestScrollView
 */

public class ReplyBounceScrollView extends NestedScrollView {

    private final static String TAG = ReplyBounceScrollView.class.getSimpleName();
    /**
     * 触发关闭的下拉比例阈值
     */
    public final static float CLOSE_RATE = 0.5f;
    /**
     * 允许的最大拉动距离
     */
    public final static int MAX_BOUNCE_DISTANCE = 500;

    /**
     * 动画持续时间
     */
    private final static int ANIMATION_DURATION = 400;

    /**
     * 回调接口
     */
    public interface OnScrollDownListener {

        /**
         * 下拉位置变化
         *
         * @param top 容器当前的顶部位置
         */
        void onScrolled(int top);

        /**
         * 释放
         */
        void onReleased();
    }

    /**
     * 父容器
     */
    private SwipeRecyclerView rootContainer;

    /**
     * 动画效果的帖子回复列表
     */
    private MainFeedList replyList;

    private OnScrollDownListener mScrollDownListener;

    /**
     * 是否已记录上一次的Y坐标
     */
    private boolean isCount = false;

    /**
     * 上一次触摸的y坐标
     */
    private float y;

    /**
     * 上一次拦截判断时的X坐标
     */
    private int lastXIntercept;
    /**
     * 上一次拦截判断时的Y坐标
     */
    private int lastYIntercept;

    /**
     * 存储父容器初始位置坐标：只用于记录初始位置坐标
     */
    private Rect originalRect = new Rect();

    public ReplyBounceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReplyBounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyBounceScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Runs after inflation, so the XML child exists. The first child must be a
            // MainFeedList or the cast throws. With no child, rootContainer stays null.
            replyList = (MainFeedList) getChildAt(0);

            if (replyList != null) {
                rootContainer = replyList.getRecyclerView();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean intercept = false;

        int x = (int) ev.getX();
        int y = (int) ev.getY();

        if (rootContainer.getChildCount() > 0) {
            View child = rootContainer.getChildAt(0);

            //获取第一条item的position
            int firstChildPos = rootContainer.getChildAdapterPosition(child);

            //获取第一条item距离顶端的高度
            int firstChildTop = child.getTop();

            // Adapter position 0 with top 0 means the list is scrolled fully to its top. Only then
            // may the gesture be taken.
            if (firstChildPos == 0 && firstChildTop == 0) {

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        //数据复原
                        lastXIntercept = x;
                        lastYIntercept = y;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        int deltaX = x - lastXIntercept;
                        int deltaY = y - lastYIntercept;
                        // Takes a MOVE that is more vertical than horizontal and downward.
                        // Example: last (100,200), now (105,230) gives deltaX 5 and deltaY 30, so
                        // intercept becomes true.
                        if (Math.abs(deltaY) > Math.abs(deltaX)) {
                            if (deltaY > 0) {
                                intercept = true;
                            } else {
                                intercept = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        // Updated on every event, even when the list is not at its top, so each delta compares
        // consecutive events.
        lastXIntercept = x;
        lastYIntercept = y;

        return intercept;
    }


    public void setOnScrollDownListener(OnScrollDownListener listener) {
        mScrollDownListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (rootContainer != null) {
            commonTouchEvent(ev);
        }
        // While the container is displaced, the event is consumed, so the scroll view does not
        // also scroll its content.
        if (isNeedInterceptEvent()) {
            //需要向外扩张时应该拦截外面的touch事件该方法嵌套滑动的最上层，所以可以在此拦截
            return true;
        }

        return super.onTouchEvent(ev);
    }

    private void commonTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:

                // Checked before animation(), which resets the layout that isScrollEnough reads.
                if (isScrollEnough()) {
                    if (mScrollDownListener != null) {
                        mScrollDownListener.onReleased();
                    }
                }

                if (isNeedAnimation()) {
                    animation();
                }
                // The next gesture's first MOVE starts from a zero delta.
                isCount = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isNeedAnimation()) {
                    animation();
                }
                isCount = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The field y holds the previous MOVE position. On a gesture's first MOVE, isCount
                // is false and the delta is zeroed, because y still holds the last gesture's
                // value.
                final float preY = y;
                float nowY = ev.getY();
                int deltaY = (int) (nowY - preY);
                if (!isCount) {
                    deltaY = 0; // 在这里要归零
                }
                y = nowY;
                // 当滚动到最上或者最下时就不会再滚动, 子View依旧能响应滚动事件, 父ScrollView不滚动
                if (isNeedMove()) {
                    // 初始化头部矩形
                    if (originalRect.isEmpty()) {
                        // 保存正常的布局位置
                        originalRect.set(rootContainer.getLeft(), rootContainer.getTop(), rootContainer.getRight(),
                                rootContainer.getBottom());
                    }

                    // 如果头部已上移且继续向上滑动，则不移动父容器
                    if (rootContainer.getTop() >= 0 || deltaY >= 0) {
                        // 移动rootContainer布局
                        rootContainer.layout(rootContainer.getLeft(),
                                rootContainer.getTop() + calculateDeltaY(deltaY),
                                rootContainer.getRight(),
                                rootContainer.getBottom() + calculateDeltaY(deltaY));
                    }

                    // Reports the top after every MOVE at a scroll edge, whether or not the
                    // container moved.
                    if (mScrollDownListener != null) {
                        mScrollDownListener.onScrolled(rootContainer.getTop());
                    }
                }
                isCount = true;
                break;
            default:
                break;
        }
    }

    public static int getMaxBounceDistance() {
        return ReplyBounceScrollView.MAX_BOUNCE_DISTANCE;
    }

    // 开启动画移动到定位
    private void animation() {
        // 开启移动动画，移动到指定位置
        ObjectAnimator translationYAnim =
                ObjectAnimator.ofFloat(rootContainer,
                        "translationY", rootContainer.getTop(), originalRect.top);
        // animation() animates translationY from the current top to originalRect.top over 400 ms
        // and forwards each interpolated value to onScrolled. Meanwhile the layout is reset to
        // originalRect right after start.
        translationYAnim.setDuration(ANIMATION_DURATION);
        translationYAnim.setInterpolator(new DecelerateInterpolator());

        translationYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (mScrollDownListener != null) {
                    mScrollDownListener.onScrolled(value.intValue());
                }
            }
        });

        translationYAnim.start();

        // 设置回到正常的布局位置
        rootContainer.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

        // Clearing the rect makes isNeedAnimation and isNeedInterceptEvent false, and the next
        // pull saves a fresh position.
        originalRect.setEmpty();
    }

    // 是否需要开启移动动画
    private boolean isNeedAnimation() {
        return !originalRect.isEmpty();
    }

    /**
     * 是否需要移动布局
     *
     * @return
     */
    private boolean isNeedMove() {
        // offset is the scroll position at the bottom, so the check is true only at the top or the
        // bottom scroll edge.
        int offset = rootContainer.getMeasuredHeight() - getHeight();

        final int scrollY = getScrollY();
        // 0是顶部，后面那个是底部
        return scrollY == 0 || scrollY == offset;
    }

    private boolean isNeedInterceptEvent() {
        // 移动了布局, 则需要拦截touch事件
        if (originalRect.isEmpty()) {
            return false;
        }

        // True when the top has risen above the saved top or the bottom has dropped below the
        // saved bottom. Example: saved 0..800 dragged to 120..920 fails the bottom check, so it
        // intercepts.
        boolean interceptFlag = !(rootContainer.getTop() >= originalRect.top
                && rootContainer.getBottom() <= originalRect.bottom);
        return interceptFlag;
    }

    /**
     * 根据手指移动的坐标值计算移动的y的距离
     *
     * @param deltaY 坐标移动距离
     * @return 转换后的距离
     */
    private int calculateDeltaY(int deltaY) {
        // Downward moves are scaled by how much room is left, and upward moves pass unchanged.
        // Example: top 100 leaves 400 of 500, so a delta of 20 becomes 400/500*20 = 16. A delta of
        // 450 exceeds 400 and becomes 0.
        final int remainingDistance = MAX_BOUNCE_DISTANCE - Math.abs(rootContainer.getTop());

        int dY = deltaY;
        if (deltaY > 0) {
            if (Math.abs(deltaY) > remainingDistance) {
                dY = 0;
            } else {
                dY = (int) (remainingDistance / (MAX_BOUNCE_DISTANCE * 1f) * deltaY);
            }
        }
        return dY;
    }

    /**
     * 下拉距离是否超过关闭阈值
     *
     * @return
     */
    private boolean isScrollEnough() {
        // Example: top 260 gives 0.52, which is above 0.5, so true. Top 250 gives exactly 0.5,
        // which is false.
        final float ratio = rootContainer.getTop() / (MAX_BOUNCE_DISTANCE * 1f);
        return ratio > CLOSE_RATE;
    }
}
