/*
 * Clickable span with an empty click handler that draws its text in color b6 without an underline.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.AppContext;

public class PlainClickableSpan extends ClickableSpan {
    @Override public void onClick(View widget) {

    }

    @Override public void updateDrawState(TextPaint ds) {
        // super applies ClickableSpan's link color and underline, and the next two lines override
        // both.
        super.updateDrawState(ds);
        ds.setColor(AppContext.application.getResources().getColor(R.color.b6));
        ds.setUnderlineText(false);
    }
}
