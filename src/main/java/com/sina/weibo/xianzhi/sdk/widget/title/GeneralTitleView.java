/*
 * Builds a title bar entirely in code. The constructor creates and places the back image, the
 * title, a horizontal right container holding a hidden text and a hidden image, and a hidden
 * divider, all inside one RelativeLayout. The setters then change those child views in place. The
 * right text and image become visible only when a setter gives them content, and the getters hand
 * out the child views so pages can style them further.
 */
package com.sina.weibo.xianzhi.sdk.widget.title;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * Title bar: back button on the left (the dark back image unless the page sets another; finishes
 * the activity unless another listener is set), centred title (the layout's android:text, when
 * it gives one), a right container (right text, right image, added views) and a bottom divider.
 * The bar starts clear, with the divider hidden: the pages that lay it over a header give it a
 * colour and show the divider as they scroll.
 */
public class GeneralTitleView extends RelativeLayout {

    /**
     * Each child is created once in the constructor and never replaced, so references returned by
     * the getters stay valid for the view's life.
     */
    private final ImageView ivBack;
    private final TextView tvTitle;
    private final LinearLayout rightContainer;
    private final TextView tvRight;
    private final ImageView ivRight;
    private final View divider;

    public GeneralTitleView(Context context) {
        this(context, null);
    }

    public GeneralTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here with null attrs and 0 style, so every path builds
     * the same children.
     */
    public GeneralTitleView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 48 dp is the bar's minimum height; the back button and right container are also 48 dp
        // tall, so their touch areas span the bar.
        setMinimumHeight(ScreenUtils.dpToPx(48.0F));
        // 15 dp, used on both sides of the back image and at the right end of the right container.
        int padding = ScreenUtils.dpToPx(15.0F);

        ivBack = new ImageView(context);
        ivBack.setImageResource(R.drawable.h4);
        ivBack.setPadding(padding, 0, padding, 0);
        LayoutParams backParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(48.0F));
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(ivBack, backParams);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context, including a
                // wrapper around an activity, the default click does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        tvTitle = new TextView(context);
        tvTitle.setTextSize(17.0F);
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        // Long titles stay on one line and end in an ellipsis within 220 dp, so the title cannot
        // grow across the whole bar.
        tvTitle.setMaxWidth(ScreenUtils.dpToPx(220.0F));
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar rather than between the side views, so the title stays in the
        // middle whatever widths the left and right parts have.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(tvTitle, titleParams);
        // Reads android:text from the XML attributes; with null attrs or no text given, getText
        // returns null and the title starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        tvTitle.setText(a.getText(0));
        // The TypedArray must be recycled once it has been read.
        a.recycle();

        rightContainer = new LinearLayout(context);
        rightContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightContainer.setGravity(Gravity.CENTER_VERTICAL);
        rightContainer.setPadding(0, 0, padding, 0);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(48.0F));
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightContainer, rightParams);

        tvRight = new TextView(context);
        tvRight.setTextSize(15.0F);
        // GONE until setTitleRightText supplies text, so an unused right side takes up no room.
        tvRight.setVisibility(GONE);
        rightContainer.addView(tvRight);
        ivRight = new ImageView(context);
        ivRight.setVisibility(GONE);
        rightContainer.addView(ivRight);

        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#1A000000"));
        divider.setVisibility(GONE);
        // The height is 1 raw pixel, not dp, so the line stays one pixel thin at any density.
        LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerParams);
    }

    public void setTitleName(String title) {
        tvTitle.setText(title);
    }

    public void setTitleTextColor(int color) {
        tvTitle.setTextColor(color);
    }

    public TextView getTvTitleText() {
        return tvTitle;
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    public void setBackBtnImageResource(int resId) {
        ivBack.setImageResource(resId);
    }

    public void setOnBackViewClickListener(OnClickListener listener) {
        // Replaces the default finish listener entirely, so the new listener must finish the
        // activity itself if that is wanted.
        ivBack.setOnClickListener(listener);
    }

    public void setTitleRightText(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(VISIBLE);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setTvRightEnable(boolean enabled) {
        // Only the text view's enabled state changes; a listener on the right container is not
        // affected.
        tvRight.setEnabled(enabled);
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void setTitleRightImageSrc(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(VISIBLE);
    }

    public LinearLayout getRightContainer() {
        return rightContainer;
    }

    public void addViewToRightContainer(View view, int index) {
        // The index is capped at the current child count, so a too-large index appends. The text
        // and image views sit at 0 and 1, so index 0 places the new view before both of them.
        rightContainer.addView(view, Math.min(index, rightContainer.getChildCount()));
    }

    /**
     * The whole right side takes the click.
     */
    public void setOnTitleRightViewClickListener(OnClickListener listener) {
        // Set on the container itself, so a child with its own click listener keeps its clicks.
        rightContainer.setOnClickListener(listener);
    }

    /**
     * Only the added view at index takes the click.
     */
    public void setOnTitleRightViewClickListener(OnClickListener listener, int index) {
        // Indices count the built-in text and image views as well. An index with no child gives
        // null and leaves every listener unchanged.
        View child = rightContainer.getChildAt(index);
        if (child != null) {
            child.setOnClickListener(listener);
        }
    }

    public void showOrHideDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitleViewAlpha(float alpha) {
        // Fades only the title text, not the bar's background.
        tvTitle.setAlpha(alpha);
    }

    public void setTitleBarBackgroundAlpha(float alpha) {
        // Without a background there is nothing to fade, so the call does nothing until a
        // background is set.
        if (getBackground() != null) {
            // mutate gives this view its own drawable state, so the alpha does not spread to other
            // views sharing the drawable; for example, alpha 0.5 becomes (int) 127.5 = 127.
            getBackground().mutate().setAlpha((int) (alpha * 255));
        }
    }
}
