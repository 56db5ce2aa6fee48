/*
 * Clips an image view's drawing to the largest circle centred in it while oval is true, and draws
 * normally otherwise.
 */
package com.sina.weibo.xianzhi.sdk.widget.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView whose content is clipped to a circle (avatars, topic images); subclasses that show
 * plain pictures turn oval off.
 */
public class RoundedImageView extends AppCompatImageView {

    protected boolean oval = true;
    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A false oval draws the plain rectangle. A zero width or height skips the clip, since
        // there is no circle to build.
        if (!oval || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // The radius is half the shorter side: a 200×100 view gets a circle of radius 50 centred
        // at (100, 50), so its left and right ends are cut off.
        clipPath.addCircle(getWidth() / 2.0F, getHeight() / 2.0F, Math.min(getWidth(), getHeight()) / 2.0F, Path.Direction.CW);
        // save and restore bracket the clip, so it does not carry over to whatever the canvas
        // draws after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
