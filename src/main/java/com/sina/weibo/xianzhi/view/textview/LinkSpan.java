/*
 * A ClickableSpan drawn in the color given at construction, without underline and keeping the
 * paint's typeface, that hands every click to the View.OnClickListener it was built with.
 */
package com.sina.weibo.xianzhi.view.textview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class LinkSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    private int color;

    public LinkSpan(View.OnClickListener listener, int color) {
        this.listener = listener;
        this.color = color;
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setColor(color);
        paint.setUnderlineText(false);
    }

    @Override
    public final void onClick(View view) {
        this.listener.onClick(view);
    }
}
