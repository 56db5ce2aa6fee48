package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;

/**
 * 帮助UI界面视觉上始终粘着在键盘上，效果类似于底部的Bar粘着在键盘上
 */
public final class SoftKeyboardHelper {

    /**
     * 锚定挂载到软键盘上
     */
    View  anchorView;
    View  decorView;
    Activity activity;
    int   lastKeyboardHeight;
    public KeyboardListener listener;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            Rect r = new Rect();
            // The reference height is the decor view's bottom edge on screen. Before the decor view
            // is laid out, it falls back to the screen height.
            int[] location = new int[2];
            decorView.getLocationOnScreen(location);
            int height = decorView.getHeight() > 0 ? location[1] + decorView.getHeight() :
                    decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            decorView.getWindowVisibleDisplayFrame(r);
            // Example: decor bottom 1920 and visible frame bottom 1100 give a keyboard height of
            // 820. Zero or less counts as hidden.
            int keyboardHeight = height - r.bottom;
            // Only changes are acted on, so repeated layout passes at the same height do nothing.
            if (lastKeyboardHeight != keyboardHeight) {
                lastKeyboardHeight = keyboardHeight;
                if (anchorView instanceof CommentResponseBar) {
                    // 键盘高度发生变化
                    if (keyboardHeight > 0) {
                        // 键盘出现了
                        if (anchorView.getPaddingBottom() != keyboardHeight && listener != null) {
                            listener.onKeyboardShown(keyboardHeight);
                        }
                    } else {
                        // 键盘隐藏了
                        if (anchorView.getPaddingBottom() != 0 && listener != null) {
                            listener.onKeyboardHidden();
                        }
                    }
                }
            }
        }
    };

    public SoftKeyboardHelper(Activity activity, View anchorView) {
        this.activity = activity;
        decorView = activity.getWindow().getDecorView();
        this.anchorView = anchorView;
    }

    public final void attach() {
        // Reset so the first layout pass after attaching compares against 0.
        lastKeyboardHeight = 0;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Puts the bar back to zero padding and out of input mode before unregistering, so it does not
     * stay lifted after detaching.
     */
    public final void detach() {
        if (anchorView instanceof CommentResponseBar) {
            if (anchorView.getPaddingBottom() != 0) {
                anchorView.setPadding(0,0,0,0);
            }
            ((CommentResponseBar)anchorView).setInputMode(false);
        }
        lastKeyboardHeight = 0;
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    // ===============================监听器===================================/
    public interface KeyboardListener {
        // 当键盘展开的时候
        void onKeyboardShown(int keyboardHeight);
        // 当键盘收回的时候
        void onKeyboardHidden();
    }
}
