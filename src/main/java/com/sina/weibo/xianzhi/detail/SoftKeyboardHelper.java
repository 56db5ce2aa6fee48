/*
 * Watches the global layout of an activity's decor view to detect soft keyboard height changes,
 * and reports them to a listener when the anchor view is a CommentResponseBar. attach registers
 * the layout listener and detach removes it. detach also clears the bar's bottom padding and turns
 * its input mode off. Both reset lastKeyboardHeight to 0, so after attach the first non-zero
 * height counts as a change.
 */
package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sina.weibo.xianzhi.detail.view.CommentResponseBar;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;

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
    /**
     * Height from the last layout pass; 0 means the keyboard is hidden.
     */
    int   lastKeyboardHeight;
    public KeyboardListener listener;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public final void onGlobalLayout() {
            int keyboardHeight = KeyboardUtil.keyboardHeight(decorView);
            // Repeated layout passes with an unchanged height are ignored.
            if (lastKeyboardHeight != keyboardHeight) {
                lastKeyboardHeight = keyboardHeight;
                // A callback is skipped when the bar's padding already matches. For example, a
                // height of 800 with bottom padding already 800 gives no onKeyboardShown call.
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
        lastKeyboardHeight = 0;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Should follow an attach, since it removes the listener that attach added.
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
