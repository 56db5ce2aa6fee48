/*
 * A TextView that cuts its own text and appends a configurable ellipsis string once layout shows
 * the last line was ellipsized. setContentText sets the text, records in isEllipsis whether a
 * separate probe TextView needs more lines than maxLines, and waits for one global layout before
 * calling resetText with the real Layout, which subclasses may override.
 */
package com.sina.weibo.xianzhi.view.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class EllipsisTextView extends TextView{

    private static final String TAG = EllipsisTextView.class.getName();

    /**
     * Appended after the cut text; setEllips must change it before the layout pass that calls
     * resetText.
     */
    protected String ellips = "...";

    protected EllipsisListener ellipsisListener;

    private TextView measureTextView;

    private boolean isEllipsis;

    public EllipsisTextView(Context context) {
        super(context);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface EllipsisListener{
        void onEllipsis();
    }

    public void setContentText(final CharSequence text){
        setText(text);
        // measureTextViewHeight returns a line count, so isEllipsis is true when the content needs
        // more lines than maxLines at the current inner width, for example 5 lines against
        // maxLines 3.
        final int height = measureTextViewHeight(text,getTextSize(),getWidth()-getPaddingRight()-getPaddingLeft());
        isEllipsis = height > getMaxLines();
        ViewTreeObserver vto = getViewTreeObserver();
        // A Layout exists only after a layout pass, so the cut waits for the next global layout;
        // the listener removes itself first so it runs once per call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                Layout layout = getLayout();
                if(layout!=null){
                    resetText(layout);
                }
            }
        });
    }

    protected void resetText(Layout layout) {
        String displayText;
        int lineCount = layout.getLineCount();
        // Acts only when the last line reports ellipsized characters, which requires an ellipsize
        // mode on this view.
        if (layout.getEllipsisCount(lineCount - 1) != 0) {
            if (ellipsisListener != null){
                ellipsisListener.onEllipsis();
            }
            displayText = getText().toString();
            // where the ellipsis starts on the last line
            int ellipsisStart = layout.getEllipsisStart(lineCount - 1);
            if (lineCount > 1) {
                // lineCount now holds the index of the line before the last one.
                lineCount -= 2;
                // getEllipsisStart is relative to the last line, so the end of the line
                // before it is added to get an offset in the whole text. For example, a line
                // end of 40 plus an ellipsis start of 12 cuts at 52.
                ellipsisStart += layout.getLineEnd(lineCount);
            }

            // The text was read as a plain String, so any spans it carried are not in the new
            // text.
            String finalText = displayText.substring(0, ellipsisStart).concat(ellips);
            setText(finalText);
        }
    }



    public void setEllips(String ellips) {
        this.ellips = ellips;
    }

    public void setOnEllipsisListener(EllipsisListener ellipsisListener){
        this.ellipsisListener = ellipsisListener;
    }

    public boolean isEllipsis(){
        return isEllipsis;
    }

    private int measureTextViewHeight(CharSequence str, float size, int width) {
        if(measureTextView == null) measureTextView = new TextView(getContext());
        // The probe takes this view's layout params and text size; the size is set in pixels
        // because getTextSize returns pixels.
        measureTextView.setLayoutParams(getLayoutParams());
        measureTextView.setText(str);
        measureTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        // Before the view has a width, 0 arrives here and the probe is measured with unlimited
        // width, so only explicit line breaks add lines.
        int widthMeasureSpec = width==0?
                MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED):
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureTextView.measure(widthMeasureSpec,heightMeasureSpec);
        int lineCount = measureTextView.getLineCount();
        return lineCount;
    }

}
