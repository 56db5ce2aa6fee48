/*
 * An AutoLabelContainer for building a list of distinct, non-empty keywords. The constructor adds
 * an add button as its only child. addLabel stores each keyword in keyWordsList and inserts its
 * view before the last child, so the add button stays last. Each keyword view's delete control
 * removes the string and the view tagged with it. requestLayout, which runs on every add or
 * remove, dims and disables the add button while the list holds five or more entries. Tapping the
 * add button only calls the listener; text enters only through addLabel.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名：KeyWordsLabelContainer
 * @描述：关键词集合
 */

public class KeyWordsLabelContainer extends AutoLabelContainer {
    /**
     * 关键词集合最大值
     */
    private static final int KEY_WORDS_MAX = 5;

    /**
     * 点击了添加的监听器
     */
    public interface OnKeyWordAddClickListener {
        void onAddClick();
    }

    /**
     * 添加按钮的点击监听
     */
    private OnKeyWordAddClickListener onKeyWordAddClickListener;

    /**
     * 设置添加按钮被点击的回调事件
     */

    public void setOnKeyWordAddClickListener(OnKeyWordAddClickListener onKeyWordAddClickListener) {
        this.onKeyWordAddClickListener = onKeyWordAddClickListener;
    }

    /**
     * Holds the same strings as the keyword views' tags. The getter returns the list itself, so
     * changes made through it do not touch the views.
     */
    private ArrayList<String> keyWordsList = new ArrayList<>();

    public ArrayList<String> getkeyWordsList() {
        return keyWordsList;
    }

    public KeyWordsLabelContainer(Context context) {
        this(context, null);
    }

    public KeyWordsLabelContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyWordsLabelContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
        View view = getAddView();
        addView(view);
    }

    @Override
    public void addLabels(List<String> labels) {

    }

    public void addLabel(String label) {
        int count = getChildCount();
        // With no children there is no add button to insert before, so the label is dropped.
        if (count <= 0) {
            return;
        }

        if (TextUtils.isEmpty(label)) {
            return;
        }

        // Refusing duplicates keeps each tag unique, which the delete handler relies on to find
        // exactly one view.
        if (keyWordsList.contains(label)) {
            CustomToast.showTextToast(getContext(), "已有关键词");

            return;
        }

        // The five-keyword limit is not checked here. It acts only through the add button's state.
        keyWordsList.add(label);
        View v1 = getKeywordView(label);
        // Inserting at count - 1 keeps the add button last. Starting from [add], the first keyword
        // goes to index 0, giving [kw1, add]; the next goes to index 1, giving [kw1, kw2, add].
        addView(v1, count - 1);
    }

    /**
     * 获取可供添加关键词的添加按钮
     */
    private View getAddView() {
        // Inflated without a parent, so its layout params are set explicitly below.
        View view = View.inflate(getContext(), R.layout.dy, null);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onKeyWordAddClickListener != null) {
                    onKeyWordAddClickListener.onAddClick();
                }
            }
        });

        ViewGroup.MarginLayoutParams layoutParams = generateMarginLayoutParams();
        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * 获取刚添加的一个关键词管理显示按钮
     *
     * @param keyWord
     */

    private View getKeywordView(final String keyWord) {
        View view = View.inflate(getContext(), R.layout.dz, null);
        //给这个关键词设置对应的tag值
        view.setTag(keyWord);
        TextView tv = (TextView) view.findViewById(R.id.sx);
        tv.setText(keyWord);

        view.findViewById(R.id.nq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // findViewWithTag matches with equals on the tag, which is the keyword text.
                keyWordsList.remove(keyWord);

                View deleteView = findViewWithTag(keyWord);

                if (deleteView != null) {
                    // removeView triggers requestLayout, which re-enables the add button once the
                    // count drops below five.
                    removeView(deleteView);

                }
            }
        });

        ViewGroup.MarginLayoutParams layoutParams = generateMarginLayoutParams();
        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * addView and removeView both call requestLayout, so every keyword change re-checks the add
     * button. For example, the fifth addLabel makes the size 5, and the view with id hm goes to
     * alpha 0.4 and stops taking clicks. The null check covers calls made before field
     * initializers run, such as from the superclass constructor.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();

        if (keyWordsList != null && keyWordsList.size() >= KEY_WORDS_MAX) {
            View addView = findViewById(R.id.hm);
            if (addView != null) {
                addView.setClickable(false);
                addView.setAlpha(0.4f);
            }
        } else {
            View addView = findViewById(R.id.hm);
            if (addView != null) {
                addView.setClickable(true);
                addView.setAlpha(1f);
            }
        }
    }

    private ViewGroup.MarginLayoutParams generateMarginLayoutParams() {
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // labelHorizontalMargin and labelVerticalMargin come from AutoLabelContainer, so the add
        // button and the keywords share the same spacing.
        layoutParams.setMargins(labelHorizontalMargin, labelVerticalMargin, labelHorizontalMargin, labelVerticalMargin);
        return layoutParams;
    }
}
