/*
 * A RelativeLayout used as the guide's action button. It holds one centered bold title whose text,
 * color and background switch between an enabled and a disabled look, along with the button's
 * clickability. One form of updateState enables the button once at least three topics are chosen.
 * The other shows a save label and enables the button only when both the follow and notice lists
 * are non-empty. Colors, text size and drawables come from styled attributes, with resource
 * fallbacks. The listener is only stored and returned here; callers such as CardTopicGuideView
 * fetch it and call onSelectedCountChanged.
 */
package com.sina.weibo.xianzhi.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.ResourceAttrs;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

import java.util.ArrayList;

public class CustomButton extends RelativeLayout {


    public Drawable canClickBgDrawable;
    public Drawable notCanClickBgDrawable;

    private int titleFontSize;
    private int canClickTitleColor;
    private int notCanclickTitleColor;
    private int count;

    public OnStateChangeListener onStateChangeListener;
    private TextView textView;

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attribute indexes: 0 is the enabled background, 1 the enabled title color, 2 the
        // disabled background, 3 the disabled title color and 4 the title size. Each falls back to
        // a default resource or to 18dp.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceAttrs.Styleable.CustomButton, defStyle, 0);
        titleFontSize = a.getDimensionPixelSize(4, ScreenUtils.dpToPx(18));
        canClickTitleColor = a.getColor(1, ResourceUtil.getColor2(R.color.dp));
        notCanclickTitleColor = a.getColor(3, ResourceUtil.getColor2(R.color.dq));
        notCanClickBgDrawable = a.getDrawable(2);
        if (notCanClickBgDrawable == null) {
            notCanClickBgDrawable = ResourceUtil.getDrawable2(R.drawable.ab);
        }
        canClickBgDrawable = a.getDrawable(0);
        if (canClickBgDrawable == null) {
            canClickBgDrawable = ResourceUtil.getDrawable2(R.drawable.aa);
        }
        // Recycled before the title is built, because every value has already been copied into a
        // field.
        a.recycle();
        createTitleView();
    }

    private void createTitleView() {

        textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        // The title starts in the disabled color until an updateState call sets it.
        textView.setTextColor(notCanclickTitleColor);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(textView, layoutParams);
    }

    public void updateState(int count) {

        // Threshold example: count 2 gives the disabled look and the at-least-three prompt, while
        // count 3 or more makes the button clickable and shows the entry label.
        if (count >= 3) {
            setClickable(true);
            setBackground(canClickBgDrawable);
            textView.setTextColor(canClickTitleColor);
            textView.setText("进入鲜知");

        } else {
            setClickable(false);
            setBackground(notCanClickBgDrawable);
            textView.setTextColor(notCanclickTitleColor);
            textView.setText("请至少选择3个主题");
        }
        this.count = count;
    }

    public void updateState(ArrayList<String> follow, ArrayList<String> notice) {
        textView.setText("保存");
        // Both lists must be non-empty. If either list is empty the save button stays disabled,
        // though its label still shows.
        if (follow.size() > 0 && notice.size() > 0) {
            setClickable(true);
            setBackground(canClickBgDrawable);
            textView.setTextColor(canClickTitleColor);

        } else {
            setClickable(false);
            setBackground(notCanClickBgDrawable);
            textView.setTextColor(notCanclickTitleColor);
        }


    }


    public OnStateChangeListener getOnStateChangeListener() {
        return onStateChangeListener;
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }


    /**
     * onSelectedCountChanged carries the followed-topic count, and onSelectionChanged carries the
     * follow and notice string lists.
     */
    public interface OnStateChangeListener {
        void onSelectedCountChanged(int count);

        void onSelectionChanged(ArrayList<String> follow, ArrayList<String> notice);
    }

}
