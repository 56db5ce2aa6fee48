/*
 * A ClickableSpan that draws its text in the bold default typeface, in the color given at
 * construction and without underline, and hands every click to the View.OnClickListener it was
 * built with.
 */
package com.sina.weibo.xianzhi.view.textview;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class BoldLinkSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    private int color;

    public BoldLinkSpan(View.OnClickListener listener, int color) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(color);
        paint.setUnderlineText(false);
    }

    @Override
    public final void onClick(View view) {
        this.listener.onClick(view);
    }
}
