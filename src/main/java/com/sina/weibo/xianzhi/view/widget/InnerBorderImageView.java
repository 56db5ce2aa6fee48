/*
 * A RoundedImageView with oval turned off that strokes a rectangle over its own bounds after
 * normal drawing, giving an inner border. Border width and color come from styled attributes and
 * default to 0.5dp and a color resource. A width of 0 or less skips the border.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.ResourceAttrs;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;

/**
 * @类名：InnerBorderImageView
 * @描述：ImageView with inner border.
 */

public class InnerBorderImageView extends RoundedImageView {
    /**
     * Computed once when the class loads, then shared by every instance as the fallback.
     */
    private static final int BORDER_WIDTH = ScreenUtils.dpToPx(0.5f);
    private static final int BORDER_COLOR = ResourceUtil.getColor2(R.color.d8);

    protected Paint innerBorderPaint;
    private int innerBorderWidth;
    private int innerBorderColor;

    public InnerBorderImageView(Context context) {
        this(context, null);
    }

    public InnerBorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerBorderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        oval = false;
        TypedArray styles = context.obtainStyledAttributes(attrs, ResourceAttrs.Styleable.InnerBorderImageView,
                defStyle, 0);
        innerBorderWidth = styles.getDimensionPixelSize(1, BORDER_WIDTH);
        innerBorderColor = styles.getColor(0, BORDER_COLOR);
        styles.recycle();
        innerBorderPaint = new Paint();
        innerBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        // The border is drawn after super.draw so it sits above the image. The stroke is centered
        // on the bounds edge, so only half its width lands inside the view.
        super.draw(canvas);
        // 画内边框
        if (innerBorderWidth > 0) {
            // Color and width are applied on each draw, so the paint always matches the current
            // fields.
            innerBorderPaint.setColor(innerBorderColor);
            innerBorderPaint.setStrokeWidth(innerBorderWidth);
            canvas.drawRect(0, 0, getWidth(), getHeight(), innerBorderPaint);
        }
    }
}
