/*
 * Draws 27 labels spaced evenly down its height and maps a touch's y position to one of them,
 * calling the listener only when the touched label changes.
 */
package com.sina.weibo.xianzhi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z (and "#") index beside a grouped list: touching or sliding over a letter reports it.
 */
public class WordsNavigation extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCurrentLetterListener listener;
    /**
     * Index of the label last reported, or -1 when no touch is under way.
     */
    private int current = -1;

    public interface OnCurrentLetterListener {
        void onCurrentLetter(String letter);
    }

    public WordsNavigation(Context context) {
        this(context, null);
    }

    public WordsNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnCurrentLetterListener(OnCurrentLetterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline is shifted by half the ascent plus descent so each label sits centred
            // in its cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Resetting on release lets the same letter be reported again on the next touch.
            current = -1;
            return true;
        }
        // With a height of 540 each label spans 20 px, so y 105 gives index 5, F; positions giving
        // an index outside 0..26, such as y 540 or more, are ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index >= 0 && index < LETTERS.length && index != current) {
            current = index;
            if (listener != null) {
                listener.onCurrentLetter(LETTERS[index]);
            }
        }
        // Always consuming the event keeps the move events coming after the first down.
        return true;
    }
}
