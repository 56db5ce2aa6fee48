/*
 * Draws a row of page markers in which the current index is a wider rounded pill and every other
 * item is a circle. Count and index are set from outside. The measured width is computed from
 * them, and the height is taken from the parent's measure spec. Sizes are fixed in dp and colors
 * come from resources.
 */
package com.sina.weibo.xianzhi.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

public class IndicatorView extends View {

    private static final String TAG = IndicatorView.class.getSimpleName();
    private int count = 0;
    private int currentIndex = 0;

    private float selectedWidth;
    private float unSelectedWidth;
    private float height;
    private int spacing;
    private float radius;

    private int selectedColor;
    private int unselectedColor;

    private Paint paint;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        spacing = ScreenUtils.dpToPx(7);

        selectedWidth = ScreenUtils.dpToPx(20);
        unSelectedWidth = ScreenUtils.dpToPx(6);
        height = ScreenUtils.dpToPx(6);
        radius = ScreenUtils.dpToPx(3);

        selectedColor = ResourceUtil.getColor2(R.color.f8);
        unselectedColor = ResourceUtil.getColor2(R.color.fl);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This local height is the spec size; drawing uses the 6dp field height instead.
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        int spaceSize = 0;
        if (count > 1) {
            spaceSize = (count - 1) * spacing;
        }
        int width = 0;

        // Example with 4 items and index 1: three 7dp gaps, one 20dp pill and three 6dp dots give
        // 21 + 20 + 18 = 59dp. An index outside 0..count-1 gives no pill, so every item is counted
        // at 6dp.
        if (count > 0) {
            int itemWidth = 0;
            if (currentIndex < count && currentIndex >= 0) {
                itemWidth = (int) selectedWidth;
            } else {
                itemWidth = (int) unSelectedWidth;
            }

            width = (int) (spaceSize + itemWidth + unSelectedWidth * (count - 1));
        } else {
            // With count 0 there are no gaps, so the width is 0.
            width = spaceSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float startX = 0;
        for (int i = 0; i < count; i++) {
            // Each item moves startX forward by its own width and then by spacing, so the pill's
            // position follows from the items before it.
            if (i == currentIndex) {
                paint.setColor(selectedColor);
                canvas.drawRoundRect(new RectF(startX, 0,
                        startX + selectedWidth, height), radius, radius, paint);
                startX += selectedWidth;
            } else {
                paint.setColor(unselectedColor);
                canvas.drawCircle(startX + unSelectedWidth / 2,
                        height / 2, height / 2, paint);
                startX += unSelectedWidth;
            }
            if (i < count) {
                startX += spacing;
            }
        }

    }

    /**
     * Only stores the count. Width and dots change at the next measure and draw pass.
     */
    public void setIndicatorCount(int count) {
        this.count = count;
    }

    public void setCurIndicatorIndex(int index) {
        // Redraws so the pill moves. The width formula is the same for any valid current index.
        currentIndex = index;
        invalidate();
    }
}
