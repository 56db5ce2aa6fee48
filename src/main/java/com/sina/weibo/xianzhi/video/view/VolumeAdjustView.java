/*
 * Stores one clamped rating and redraws from it in onDraw, where the view's own width sets the
 * cell size.
 */
package com.sina.weibo.xianzhi.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The level bar of BrightnessVolumeAdjustDialogView: 16 cells side by side, the first rating cells
 * lit.
 */
public class VolumeAdjustView extends View {
    private static final int STEPS = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rating;

    public VolumeAdjustView(Context context) {
        super(context);
    }

    public VolumeAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clamped to 0..16.
     */
    public void setRating(int rating) {
        // Out-of-range values are pinned: 20 becomes 16 and -3 becomes 0, and invalidate then
        // redraws.
        this.rating = Math.max(0, Math.min(STEPS, rating));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (float) getWidth() / STEPS;
        // Each cell leaves its last quarter empty as a gap: a 320 px wide view gives 20 px cells,
        // each drawn 15 px wide; unlit cells are translucent white.
        float gap = cell / 4;
        for (int i = 0; i < STEPS; i++) {
            paint.setColor(i < rating ? Color.WHITE : 0x66FFFFFF);
            canvas.drawRect(i * cell, 0, (i + 1) * cell - gap, getHeight(), paint);
        }
    }
}
