/*
 * Shows a full-width popup with one follow or unfollow text button, anchored above or below a
 * given view. The constructor inflates the layout and builds the PopupWindow once; each show call
 * rewires the dismiss and click handlers, sets the label, dims the host activity window and places
 * the popup. The dismiss handler reads the window field that show assigns, so show must run before
 * any dismiss. Clicking the label notifies the listener and then dismisses, which in turn restores
 * the window's opacity.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * Popup with a single follow / unfollow action.
 */
public final class FollowPopup {
    /**
     * Built once in the constructor and reused by every show call.
     */
    PopupWindow popupWindow;
    /**
     * Optional callback; a null listener still lets the click dismiss the popup.
     */
    public PopupActionListener listener;
    private Context context;
    /**
     * Set on each show from the Activity context and read again by the delayed restore after
     * dismiss.
     */
    Window window;
    private View contentView;
    private TextView statusText;

    public interface PopupActionListener {
        void changeFollowStatus();
    }

    /**
     * The context must be an Activity, because show casts it to reach the window it dims.
     */
    public FollowPopup(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentView = layoutInflater.inflate(R.layout.dv, null, false);
        statusText = (TextView) this.contentView.findViewById(R.id.t5);


        // Width is screen width minus 40dp, so with the 20dp x offset used in show the popup
        // leaves 20dp on each side; the last argument makes it focusable.
        popupWindow = new PopupWindow(contentView,
                ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(40.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // A transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public final void show(View view, boolean isFollowing, String statusString) {
        // Replaced on every show, so only the latest listener runs.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                // The 200ms delay lets the dismiss animation run before the activity window
                // returns to full opacity.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.alpha = 1.0f;
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        window.setAttributes(lp);
                    }
                }, 200);
            }
        });

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.changeFollowStatus();
                }
                // Dismissing here also fires the dismiss listener, so the dimmed window is
                // restored after a click.
                popupWindow.dismiss();
            }
        });

        // Default label follows the current state: unfollow while following, follow otherwise.
        if (isFollowing) {
            statusText.setText("取消关注");
        } else {
            statusText.setText("关注");
        }
        // A non-empty statusString overrides the default label; null or empty keeps it.
        if (!TextUtils.isEmpty(statusString)) {
            statusText.setText(String.valueOf(statusString));
        }

        window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the whole activity to 60% opacity while the popup is up.
        lp.alpha = 0.6f;
        window.setAttributes(lp);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Anchors in the upper half of the content area get the popup below them, others above.
        // Example: content height 2000, anchor top 300, height 100, so 300 < 1000 and the popup's
        // top goes at y=400.
        if (location[1] < (ScreenUtils.getContentHeight(context) / 2)) {
            int positionY = location[1];
            int positionX = ScreenUtils.dpToPx(20.0F);
            int positionHeight = positionY + view.getHeight();
            popupWindow.setAnimationStyle(R.style.jq);
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, positionX, positionHeight);
        } else {
            int positionY = location[1];
            // Measuring with 0 specs (UNSPECIFIED) gives the content's natural height before it is
            // shown. Example: anchor top 1500, measured height 200, so the popup's top goes at
            // y=1300, ending where the anchor starts.
            contentView.measure(0, 0);
            int positionX = ScreenUtils.dpToPx(20.0F);
            int positionHeight =  positionY - contentView.getMeasuredHeight();
            popupWindow.setAnimationStyle(R.style.jr);
            popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, positionX, positionHeight);
        }
    }
}
