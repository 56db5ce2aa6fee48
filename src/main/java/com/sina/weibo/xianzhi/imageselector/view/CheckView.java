/*
 * Draws a round check mark. The setters store the state and call invalidate, and onDraw derives
 * all sizes from the view's current width and height. The mark therefore scales to any layout
 * size.
 */
package com.sina.weibo.xianzhi.imageselector.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * Round check mark: a dimmed ring when unchecked; an orange disc with a white tick, or with the
 * pick's number, when checked.
 */
public class CheckView extends View {
    private boolean checked;
    private int checkedNum;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();

    public CheckView(Context context) {
        super(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Clearing the number makes a checked view draw the tick rather than a number.
        this.checkedNum = 0;
        invalidate();
    }

    /**
     * A number above 0 checks the view and shows the number; 0 unchecks it.
     */
    public void setCheckedNum(int checkedNum) {
        // Zero or a negative number unchecks.
        this.checked = checkedNum > 0;
        this.checkedNum = checkedNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ScreenUtils.dpToPx(1.5F);
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        // Inset by the stroke so the ring is not clipped. Example: a 24px view with a 1.5dp stroke
        // at 2x density gives stroke 3 and radius 12 - 3 = 9.
        float radius = Math.min(getWidth(), getHeight()) / 2.0F - stroke;
        paint.setStyle(Paint.Style.FILL);
        if (!checked) {
            // Translucent dark fill behind the white ring keeps the mark visible on light
            // pictures.
            paint.setColor(0x33000000);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius, paint);
            return;
        }
        paint.setColor(0xFFFF8200);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        if (checkedNum > 0) {
            // Text height follows the radius.
            paint.setTextSize(radius);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative and descent positive, so subtracting half their sum lowers the
            // baseline until the digits sit centred on cy.
            canvas.drawText(String.valueOf(checkedNum), cx, cy - (paint.descent() + paint.ascent()) / 2.0F, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            tickPath.reset();
            // Tick points are fractions of the radius, so the tick scales with the view.
            tickPath.moveTo(cx - radius * 0.45F, cy);
            tickPath.lineTo(cx - radius * 0.1F, cy + radius * 0.35F);
            tickPath.lineTo(cx + radius * 0.45F, cy - radius * 0.3F);
            canvas.drawPath(tickPath, paint);
        }
    }
}
