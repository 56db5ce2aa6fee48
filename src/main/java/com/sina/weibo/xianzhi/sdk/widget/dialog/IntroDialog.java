/*
 * Shows a full-screen gesture tip: a looping Lottie animation centred above a line of text, both
 * chosen by an integer guide type. showGuide() builds and shows the dialog. onCreate() picks the
 * text, the animation file and the size. show() arms a six-second auto-dismiss, which is cleared
 * when the dialog is dismissed. Any touch cancels the dialog.
 */
package com.sina.weibo.xianzhi.sdk.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public final class IntroDialog extends Dialog {
    private Activity activity;
    private int guideType;
    private LottieAnimationView animationView;


    /**
     * The context must be an Activity: it is cast here and later checked for destruction before
     * the timed dismiss, so any other context throws ClassCastException.
     */
    private IntroDialog(Context context, int i) {
        super(context, AppResources.StyleRes.basic_dialog);
        this.activity = (Activity) context;
        this.guideType = i;
    }

    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            // 17 is Gravity.CENTER, and -1 for width and height is MATCH_PARENT, so the window
            // fills the screen.
            window.setGravity(17);
            window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = -1;
            attributes.height = -1;
            window.setAttributes(attributes);
        }
        setCancelable(true);
        View inflate = View.inflate(this.activity, AppResources.LayoutRes.layout_intro_dialog, null);
        setContentView(inflate);
        Activity activity = this.activity;
        int i = this.guideType;
        TextView textView = (TextView) inflate.findViewById(AppResources.IdRes.tv_intro_dialog);
        FrameLayout frameLayout = (FrameLayout) inflate.findViewById(AppResources.IdRes.fl_intro_dialog);
        animationView = new LottieAnimationView(activity);
        String str = "";
        String str2 = "";
        // Type 0 has text but an empty file name, so the check below gives it the vertical
        // animation. Types 1 to 3 use the vertical file and type 4 the horizontal one. Unknown
        // types get the vertical animation with empty text.
        switch (i) {
            case 0:
                str2 = ResourceUtil.getString2(AppResources.StringRes.guide_intro_long_press_to_share);
                str = "";
                break;
            case 1:
                str2 = ResourceUtil.getString2(AppResources.StringRes.guide_intro_swipe_down_to_close_pic);
                str = "guidance_vertical.json";
                break;
            case 2:
                str2 = ResourceUtil.getString2(AppResources.StringRes.guide_intro_swipe_down_to_close_comment);
                str = "guidance_vertical.json";
                break;
            case 3:
                str2 = ResourceUtil.getString2(AppResources.StringRes.guide_intro_swipe_down_to_close_video);
                str = "guidance_vertical.json";
                break;
            case 4:
                str2 = ResourceUtil.getString2(AppResources.StringRes.guide_intro_swipe_righ_to_close);
                str = "guidance_horizontal.json";
                break;
            default:
                str = "guidance_vertical.json";
                break;
        }
        if (!TextUtils.isEmpty(str)) {
            animationView.setAnimation(str);
        } else {
            animationView.setAnimation("guidance_vertical.json");
        }
        // Looping keeps the animation running until the dialog closes.
        animationView.loop(true);
        animationView.playAnimation();
        textView.setText(str2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        // Only one dimension is fixed and the other stays WRAP_CONTENT (-2). Type 4's horizontal
        // animation gets an 80dp height, every other type a 160dp width, and gravity 17 centres it
        // in the frame.
        if (i != 4) {
            layoutParams.width = ScreenUtils.dpToPx(160.0f);
        } else {
            layoutParams.height = ScreenUtils.dpToPx(80.0f);
        }
        layoutParams.gravity = 17;
        animationView.setLayoutParams(layoutParams);
        frameLayout.addView(animationView);
    }

    /**
     * Consumes every touch that reaches the dialog and cancels it.
     */
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        cancel();
        return true;
    }

    public final void show() {
        super.show();
        // The timer runs on the main looper. After 6000 ms it dismisses only if the dialog is
        // still showing and the activity is not destroyed.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public final void run() {
                if (IntroDialog.this.isShowing() && IntroDialog.this.activity != null && !IntroDialog.this.activity.isDestroyed()) {
                    IntroDialog.this.dismiss();
                }
            }
        }, 6000L);
        // Any dismissal, by touch or by the timer, removes the pending timer. This replaces any
        // dismiss listener set before show().
        setOnDismissListener(new OnDismissListener() {
            public final void onDismiss(DialogInterface dialogInterface) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    public static void showGuide(Context context, int i) {
        new IntroDialog(context, i).show();
    }
}
