/*
 * An image span that centers its drawable vertically on the text line, both when drawing and when
 * it reports its size to the layout.
 */
package com.sina.weibo.xianzhi.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end,
                           float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Text middle minus half the image height. Example: baseline 100, ascent -30, descent 8
        // give (108 + 70) / 2 = 89; an image height of 40 gives 89 - 20 = 69, so it spans 69 to
        // 109.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;

        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end,
                             Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Example: font height 40 and image height 60 give ascent -30 - 10 = -40 and bottom 30
            // - 10 = 20.
            int centerY = drHeight / 2 - fontHeight / 4;

            fm.ascent = -drHeight / 2 - fontHeight / 4;

            fm.top = fm.ascent;

            fm.bottom = centerY;

            fm.descent = fm.bottom;
        }
        // The span's width is the drawable's right bound.
        return rect.right;
    }
}
