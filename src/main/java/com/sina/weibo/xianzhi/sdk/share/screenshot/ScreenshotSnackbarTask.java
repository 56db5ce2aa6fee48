/*
 * Shows a transparent, five-second snackbar on the given activity, raised by the tab bar height,
 * and fills it with a ScreenShotShareView for the screenshot file. It sets up a SnackbarBuilder
 * and applies the builder's settings to a new Snackbar by hand. It then stores that snackbar in
 * the shared SnackbarBuilder.snackbarRef and reads it back from there to add the share view into
 * the snackbar's layout.
 */
package com.sina.weibo.xianzhi.sdk.share.screenshot;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.sdk.AppResources.ColorRes;
import com.sina.weibo.xianzhi.sdk.AppResources.DimenRes;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.SnackbarBuilder;

import java.lang.ref.WeakReference;

final class ScreenshotSnackbarTask implements Runnable {
    final ScreenshotObserver observer;
    final Activity activity;
    final String filePath;

    ScreenshotSnackbarTask(ScreenshotObserver observer, Activity activity, String filePath) {
        this.observer = observer;
        this.activity = activity;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        // The activity's content root is the view that Snackbar.make searches upward from to find
        // a parent.
        View anchorView  = activity.findViewById(android.R.id.content);
        SnackbarBuilder builder = new SnackbarBuilder(anchorView);
        builder.backgroundColor = ResourceUtil.getColor2(ColorRes.transparent);

        int leftMargin = ScreenUtils.dpToPx(10.0F);
        int rightMargin = ScreenUtils.dpToPx(10.0F);
        // Using the tab bar height as the bottom margin keeps the snackbar above the tab bar.
        int bottomMargin = (int) (ResourceUtil.getDimension2(DimenRes.main_tab_bar_height));

        builder.leftMargin = leftMargin;
        builder.rightMargin = rightMargin;
        builder.bottomMargin = bottomMargin;
        // This is passed to Snackbar.make as a duration in milliseconds, so the snackbar stays for
        // five seconds.
        builder.duration = 5000;

        View snackbarAnchor = builder.anchorView;
        if (snackbarAnchor != null) {
            // Closes any snackbar already showing before the new one replaces the stored
            // reference.
            SnackbarBuilder.dismiss();
            // -16777217 marks a color that was never set
            if (builder.messageColor != -16777217) {
                SpannableString text = new SpannableString(builder.message);
                text.setSpan(new ForegroundColorSpan(builder.messageColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The reference is weak, so it does not by itself keep the snackbar alive.
                SnackbarBuilder.snackbarRef = new WeakReference<>(Snackbar.make(snackbarAnchor, text, builder.duration));
            } else {
                SnackbarBuilder.snackbarRef = new WeakReference<>(Snackbar.make(snackbarAnchor, builder.message, builder.duration));
            }
            Snackbar snackbar = SnackbarBuilder.snackbarRef.get();
            View snackbarView = snackbar.getView();
            // A background resource of -1 means none is set, and in that case a set background
            // color is applied instead.
            if (builder.backgroundResource != -1) {
                snackbarView.setBackgroundResource(builder.backgroundResource);
            } else if (builder.backgroundColor != -16777217) {
                snackbarView.setBackgroundColor(builder.backgroundColor);
            }
            // The margins are written only if at least one is non-zero, and the existing params
            // object is changed in place.
            if (builder.bottomMargin + builder.rightMargin + builder.leftMargin != 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) snackbarView.getLayoutParams();
                layoutParams.leftMargin = builder.leftMargin;
                layoutParams.rightMargin = builder.rightMargin;
                layoutParams.bottomMargin = builder.bottomMargin;
            }
            // An action button is added only when there is both action text and a listener.
            if (builder.actionText.length() > 0 && builder.actionListener != null) {
                if (builder.actionTextColor != -16777217) {
                    snackbar.setActionTextColor(builder.actionTextColor);
                }
                snackbar.setAction(builder.actionText, builder.actionListener);
            }
            snackbar.show();
        }

        ScreenShotShareView shareView = new ScreenShotShareView(activity, filePath);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The snackbar is read again from the weak reference, so if it is null the share view is
        // not added.
        Snackbar snackbarInstance = SnackbarBuilder.snackbarRef.get();
        View parentView = snackbarInstance == null ? null : snackbarInstance.getView();
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) parentView;
        if (layout != null) {
            // Clearing the padding lets the share view fill the whole snackbar area.
            layout.setPadding(0,0,0,0);
            layout.addView(shareView, -1, params);
        }
    }
}
