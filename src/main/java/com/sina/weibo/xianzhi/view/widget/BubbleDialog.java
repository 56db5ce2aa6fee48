/*
 * Shows a short white text inside a BubbleLayout. The bubble sits in a dialog with no title, a
 * transparent background and no dimming, and its window is placed next to an anchor view. Callers
 * configure it through the public fields and the chained setters. build() creates the layout and
 * applies the window settings. showBubble() measures the bubble, works out the window position and
 * the arrow position from the anchor's screen location, and then shows it. showBubble() calls
 * build() only if it has not run yet, and build() reads cornerRadius and dismissOnTouchOutside, so
 * set those before the call that builds. With autoDismiss set, the dialog closes itself after
 * three seconds.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * Guide bubble shown as a dialog above (TOP) or below (BOTTOM) an anchor view, its arrow pointing
 * at the anchor. Set the fields and builder values, call build(), then showBubble().
 */
public class BubbleDialog extends Dialog {

    public enum Position {
        TOP, BOTTOM
    }

    public Position position = Position.BOTTOM;
    /** extra vertical shift in px */
    public int offsetY;
    /** arrow position from the bubble's left, in px; 0 points it at the anchor's centre */
    public int lookPosition;
    /** arrow position from the bubble's left, in dp */
    public int arrowOffset;
    public boolean autoDismiss;
    public boolean dismissOnTouchOutside;

    private final String text;
    private View anchorView;
    private int margin;
    private int offset;
    private int cornerRadius;
    private BubbleLayout bubbleLayout;

    public BubbleDialog(Context context, String text) {
        super(context);
        this.text = text;
    }

    public BubbleDialog setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    /** horizontal space kept to the screen edges, in px */
    public BubbleDialog setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /** gap between the anchor and the bubble, in px */
    public BubbleDialog setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /** in dp */
    public BubbleDialog setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public BubbleDialog build() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        bubbleLayout = new BubbleLayout(getContext());
        // Only a positive value replaces the layout's default radius of 4 dp, and the dp value is
        // converted to px here.
        if (cornerRadius > 0) {
            bubbleLayout.cornerRadius = ScreenUtils.dpToPx(cornerRadius);
        }
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(13.0F);
        textView.setText(text);
        bubbleLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap anywhere on the bubble closes the dialog.
        bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(bubbleLayout);
        // The field is read once, here, so changing dismissOnTouchOutside after build() has no
        // effect.
        setCanceledOnTouchOutside(dismissOnTouchOutside);
        Window window = getWindow();
        if (window != null) {
            // With a transparent window background, only the shape painted by BubbleLayout is
            // visible. Clearing FLAG_DIM_BEHIND leaves the screen behind at full brightness.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return this;
    }

    public void showBubble() {
        if (bubbleLayout == null) {
            build();
        }
        // TOP places the bubble above the anchor, so its arrow must sit on the bottom edge and
        // point down.
        bubbleLayout.setArrowAtBottom(position == Position.TOP);
        Window window = getWindow();
        // Without a window or an anchor, the position is never set and the dialog shows at its
        // default place.
        if (window != null && anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // An UNSPECIFIED measure gives the bubble its natural size for the text before the
            // window lays it out, and the centring and clamping below need that width.
            bubbleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int bubbleWidth = bubbleLayout.getMeasuredWidth();
            int bubbleHeight = bubbleLayout.getMeasuredHeight();
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            int anchorCenter = location[0] + anchorView.getWidth() / 2;
            int x = anchorCenter - bubbleWidth / 2;
            // Clamps x so the bubble keeps margin px from both screen edges. Example: screen 1080,
            // margin 30, bubble 400 wide, anchor centre 1000 gives x 800, which is clamped to 650.
            // Anchor centre 100 gives -100, which becomes 30. If the bubble is wider than the
            // screen minus both margins, max wins and x equals margin.
            x = Math.max(margin, Math.min(x, screenWidth - margin - bubbleWidth));
            int y;
            if (position == Position.TOP) {
                // Above the anchor: the bubble's bottom edge ends offset px over the anchor's top.
                y = location[1] - bubbleHeight - offset;
            } else {
                y = location[1] + anchorView.getHeight() + offset;
            }
            // getLocationOnScreen counts from the top of the screen. Subtracting the status bar
            // height treats the window's y origin as the bottom of the status bar.
            y += offsetY - ScreenUtils.getStatusBarHeight(getContext());
            // Arrow position in order of precedence: lookPosition in px, then arrowOffset in dp,
            // otherwise the anchor centre relative to the bubble's left edge. Example: x clamped
            // to 650 with anchor centre 1000 gives 350. BubbleLayout clamps this value again when
            // it draws.
            if (lookPosition > 0) {
                bubbleLayout.setLookPosition(lookPosition);
            } else if (arrowOffset > 0) {
                bubbleLayout.setLookPosition(ScreenUtils.dpToPx(arrowOffset));
            } else {
                bubbleLayout.setLookPosition(anchorCenter - x);
            }
            WindowManager.LayoutParams params = window.getAttributes();
            // LEFT|TOP gravity makes params.x and params.y offsets from the top-left corner
            // instead of from the centre.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = x;
            params.y = y;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        show();
        if (autoDismiss) {
            // Posted to the main looper, so it runs on the UI thread. isShowing guards against a
            // bubble that was already closed by a tap or by touching outside.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, 3000);
        }
    }
}
