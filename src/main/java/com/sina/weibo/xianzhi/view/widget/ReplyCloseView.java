/*
 * A View that fills a circular segment rising from the bottom of its bounds in proportion to
 * closePortion: 0 draws nothing, 0.5 fills the lower half, and 1 fills the whole shape.
 * setclosePortion and setFullPortion store the portion and invalidate. onDraw takes center and
 * radius from the current size and draws the angles that computeStartSwipe returns. The arc is
 * inscribed in the full bounds, so it is a circle only when the view is square.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibo.xianzhi.R;

/**
 * @类名：ReplyCloseView
 */

public class ReplyCloseView extends View {

    /**
     * 关闭进度比例
     */
    float closePortion;

    int radius;
    int centerH;
    int centerW;

    private Paint mPaint;
    private Paint strokePaint;

    public ReplyCloseView(Context context) {
        this(context, null);
    }

    public ReplyCloseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyCloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFFF0000);
        // 创建画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 设置抗锯齿
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);

        mPaint.setColor(getResources().getColor(R.color.bi));
    }

    /**
     * 设置位移比例
     *
     * @param portion 比例
     */
    public void setclosePortion(float portion) {
        // Not clamped here. Portions outside 0 to 1 draw nothing, through the range check in
        // computeStartSwipe.
        closePortion = portion;
        invalidate();
    }

    /**
     * 设置为完整比例
     */
    public void setFullPortion() {
        // Skips the redraw when already full, since ReplyCloseRootView calls this repeatedly while
        // scaling.
        if (closePortion != 1.0f) {
            closePortion = 1.0f;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw, so size changes need no extra hook.
        centerH = getHeight() / 2;
        centerW = getWidth() / 2;
        radius = getHeight() / 2;

        drawArc(canvas);
    }

    /**
     * 绘制弧线
     *
     * @param canvas
     */
    private void drawArc(Canvas canvas) {
        int[] arcdata = computeStartSwipe(closePortion, radius);

        // 参数意义依次： 外接矩形， 开始角度， 扫过角度， 是否填补中心, 画笔
        canvas.drawArc(new RectF(0, 0, getWidth(), getHeight()), arcdata[0], arcdata[1], false, mPaint);
    }

    private int[] computeStartSwipe(float swipeProportion, int radius) {
        int[] arcData = {90, 0};
        // The segment height is portion times diameter, so the chord sits at distance r - p*2r
        // from the center. Example: p = 0.25 gives cos 0.5, which is 60 degrees.
        final double cos = (double) (radius - swipeProportion * 2 * radius) / radius;
        // Keeps acos in its domain; out-of-range portions give a zero sweep at 90 degrees. A zero
        // height makes the quotient NaN, which passes this check. acos then returns NaN, and the
        // int cast turns it into 0, giving the same 90/0 result.
        if (cos < -1 || cos > 1) {
            return arcData;
        }
        final double radians = Math.acos(cos);
        final int swipeDegree = (int) (180 * radians / Math.PI);

        // 90 degrees is the bottom of the view, and the arc is symmetric about it. Example: a
        // 60-degree angle gives start 30 and sweep 120, covering 30 to 150 degrees. p = 1 gives
        // start -90 and sweep 360, the whole shape.
        arcData[0] = 90 - swipeDegree;
        arcData[1] = 180 - 2 * (90 - swipeDegree);

        return arcData;
    }
}
