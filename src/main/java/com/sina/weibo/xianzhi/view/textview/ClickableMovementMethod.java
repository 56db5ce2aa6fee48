/*
 * Finds the ClickableSpan under a touch and fires it on release, letting every other touch fall
 * through to BaseMovementMethod; getInstance lazily creates one shared instance and returns it on
 * each later call.
 */
package com.sina.weibo.xianzhi.view.textview;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public final class ClickableMovementMethod extends BaseMovementMethod {

    private static ClickableMovementMethod instance;

    public static MovementMethod getInstance() {
        if(instance==null) instance = new ClickableMovementMethod();
        return instance;
    }

    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
        {
            int x = (int)event.getX();
            int y = (int)event.getY();
            // Touch coordinates are relative to the view, so padding is removed and scroll is
            // added to get a point in the text layout's own coordinates.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            int scrollX = x + widget.getScrollX();
            int scrollY = y + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(scrollY);
            int offset = layout.getOffsetForHorizontal(line, scrollX);
            // A zero-length range returns the spans covering that character offset; when several
            // match, only the first gets the click.
            ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (spans.length != 0)
            {
                // DOWN over a span is consumed without clicking, and the click fires only on UP.
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(widget);
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }



}
