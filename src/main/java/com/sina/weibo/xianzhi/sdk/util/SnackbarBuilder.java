package com.sina.weibo.xianzhi.sdk.util;

import android.support.design.widget.Snackbar;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * The settings of one snackbar, filled in by the caller before it makes the snackbar. The snackbar
 * on screen is kept, weakly, in snackbarRef so the next one can dismiss it first.
 */
public final class SnackbarBuilder {
    /**
     * -16777217 (0xFEFFFFFF) marks a color that was never set.
     */
    private static final int UNSET_COLOR = -16777217;

    public static WeakReference<Snackbar> snackbarRef;

    public View anchorView;
    public CharSequence message = "";
    public int messageColor = UNSET_COLOR;
    public int duration = Snackbar.LENGTH_SHORT;
    public int backgroundColor = UNSET_COLOR;
    public int backgroundResource = -1;
    public int leftMargin;
    public int rightMargin;
    public int bottomMargin;
    public CharSequence actionText = "";
    public int actionTextColor = UNSET_COLOR;
    public View.OnClickListener actionListener;

    public SnackbarBuilder(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Dismisses the snackbar made last, if it is still there.
     */
    public static void dismiss() {
        Snackbar snackbar = snackbarRef == null ? null : snackbarRef.get();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }
}
