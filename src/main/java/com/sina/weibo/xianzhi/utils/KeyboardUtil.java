package com.sina.weibo.xianzhi.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers: show for a view, hide for an activity, hide on a touch outside a view,
 * and follow the keyboard height.
 */
public final class KeyboardUtil {

    public static void showSoftInput(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard when the touch falls outside view; returns true only when the keyboard
     * was showing and got hidden.
     */
    public static boolean hideIfTouchOutside(Activity activity, View view, MotionEvent ev) {
        if (activity == null || view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The keyboard's height: the decor view's bottom edge on screen (the screen height before the
     * decor view is laid out) less the visible frame's bottom. Zero or less means it is hidden.
     * Example: decor bottom 1920 and visible frame bottom 1100 give 820.
     */
    public static int keyboardHeight(View decorView) {
        int[] location = new int[2];
        decorView.getLocationOnScreen(location);
        int height = decorView.getHeight() > 0 ? location[1] + decorView.getHeight() : decorView.getResources().getDisplayMetrics().heightPixels;
        Rect r = new Rect();
        decorView.getWindowVisibleDisplayFrame(r);
        return height - r.bottom;
    }

    /**
     * Calls the listener when the keyboard height seen on the activity's window changes.
     */
    public static void registerKeyboardListener(final Activity activity, final KeyboardHeightListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastKeyboardHeight;

            @Override
            public void onGlobalLayout() {
                int keyboardHeight = keyboardHeight(decorView);
                if (keyboardHeight != lastKeyboardHeight) {
                    lastKeyboardHeight = keyboardHeight;
                    if (keyboardHeight > 0) {
                        listener.onKeyboardShown(keyboardHeight);
                    } else {
                        listener.onKeyboardHidden();
                    }
                }
            }
        });
    }

    public interface KeyboardHeightListener {
        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden();
    }
}
