/*
 * An EllipsisTextView whose cut keeps the text's spans and reserves room for the ellipsis inside
 * the last allowed line.
 */
package com.sina.weibo.xianzhi.view.textview;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

public class SpannableEllipseTextView extends EllipsisTextView {

    public SpannableEllipseTextView(Context context) {
        super(context);
    }

    public SpannableEllipseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpannableEllipseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SpannableEllipseTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void resetText(Layout layout) {
        if(layout.getLineCount() > getMaxLines()){
            CharSequence txtCs = getText();
            // Cuts at the visible end of the last allowed line, less the ellipsis length; with a
            // visible end of 80 and "...", characters 0 to 76 stay and the ellipsis follows them.
            int lastIndex = layout.getLineVisibleEnd(getMaxLines()-1);
            SpannableStringBuilder spannString = new SpannableStringBuilder();
            spannString.append(txtCs.subSequence(0, lastIndex - ellips.length())).append(ellips);
            setText(spannString);
            // Unlike the base class, the listener is told after the new text is set.
            if (ellipsisListener != null) ellipsisListener.onEllipsis();
        }
    }
}
