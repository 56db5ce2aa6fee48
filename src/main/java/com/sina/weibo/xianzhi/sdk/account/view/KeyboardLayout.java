package com.sina.weibo.xianzhi.sdk.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout that tells its listener when the soft keyboard opens or closes: the keyboard is
 * taken as open while the layout is more than a quarter of its full height shorter.
 */
public class KeyboardLayout extends FrameLayout {

    public interface KeyboardListener {
        void onKeyboardStateChanged(boolean isActive);
    }

    private KeyboardListener keyboardListener;
    private int fullHeight;
    private boolean keyboardActive;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > fullHeight) {
            fullHeight = h;
        }
        boolean active = fullHeight - h > fullHeight / 4;
        if (active != keyboardActive) {
            keyboardActive = active;
            if (keyboardListener != null) {
                keyboardListener.onKeyboardStateChanged(active);
            }
        }
    }
}
