/*
 * A horizontal bar of equal-width tab views. Callers add BottomBarItem descriptions with addItem,
 * set colours and badge background, then call initialise, which copies those shared settings and
 * each item's index into the item and creates one BottomBarItemView per item. Clicks on any item
 * view go through one shared listener. It tracks the current view in lastItemView, unselects the
 * old one, selects the new one and reports selected, unselected or reselected events to the
 * OnTabSelectedListener. setTextColor and setBadgeBackground only take effect if called before
 * initialise, because that is the only place their values are copied.
 */
package com.sina.weibo.xianzhi.sdk.widget.bottombar;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BottomBar extends LinearLayout {

    private static final String TAG = "BottomBar";
    /**
     * Items in the order they were added; an item's index here becomes its position and its child
     * index in the bar.
     */
    private final ArrayList<BottomBarItem> mBottomBarItems = new ArrayList<>();
    private ArrayList<BottomBarItemView> mBottomBarItemViews = new ArrayList<>();
    private int selectedColorId, unselectedColorId;
    private int badgeBgResId;

    private OnTabSelectedListener tabSelectedListener;

    /**
     * The view currently shown as selected; null until the first click or selectTab call.
     */
    private BottomBarItemView lastItemView;
    private OnClickListener onItemClickListener = new OnClickListener() {
        // Only the reselect branch updates this, so a reselect at 1000 ms makes every click before
        // 1301 ms do nothing, while switching tabs leaves it untouched.
        private long lastClickTime = 0;

        @Override
        public final void onClick(View v) {
            if (System.currentTimeMillis() - lastClickTime > 300) {
                BottomBarItemView item = (BottomBarItemView) v;
                if (item == lastItemView) {
                    lastClickTime = System.currentTimeMillis();
                    // The listener learns whether the tab showed its special icon when it was
                    // tapped again; reSelected only animates that icon in this case.
                    boolean isInSpecial = item.isInSpecial();
                    item.reSelected();
                    if (null != tabSelectedListener) {
                        tabSelectedListener.onTabReselected(item.getPosition(), isInSpecial);
                    }
                } else {

                    // new tab selected
                    if (lastItemView != null) {
                        // The previous tab is unselected and reported before the new one, so
                        // listeners see onTabUnselected before onTabSelected.
                        lastItemView.unSelected();
                        if (null != tabSelectedListener) {
                            tabSelectedListener.onTabUnselected(lastItemView.getPosition());
                        }
                    }

                    item.selected();
                    lastItemView = item;
                    if (null != tabSelectedListener) {
                        tabSelectedListener.onTabSelected(item.getPosition());
                    }

                }
            }
        }
    };

    public BottomBar(Context context) {
        super(context);
        initView();
    }

    public BottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public BottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
    }

    public void setTextColor(@ColorRes int selected, @ColorRes int unSelected) {
        selectedColorId = selected;
        unselectedColorId = unSelected;
    }

    public void setBadgeBackground(@DrawableRes int badgeResId) {
        badgeBgResId = badgeResId;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    /**
     * Position is used directly as a child index, so it must be within the views created by
     * initialise.
     */
    public void changeItemToSpecial(int position) {
        BottomBarItemView item = (BottomBarItemView) getChildAt(position);
        item.changeToSpecial();
    }

    public void changeItemToSpecialWithBadge(int position, int number) {
        BottomBarItemView item = (BottomBarItemView) getChildAt(position);
        item.changeToSpecial();
        item.showNoticeNum(number);
    }

    /**
     * A specialIconResId above 0 replaces the bound special icon; 0 keeps the one bound from the
     * item.
     */
    public void changeItemToSpecialWithBadge(int position,int number,int specialIconResId){
        BottomBarItemView item = (BottomBarItemView) getChildAt(position);
        item.changeToSpecial(specialIconResId);
        item.showNoticeNum(number);
    }

    /**
     * Leaving special mode also hides any notice number shown by changeItemToSpecialWithBadge.
     */
    public void changeItemToNormal(int position) {
        BottomBarItemView item = (BottomBarItemView) getChildAt(position);
        item.changeToNormal();
        item.hideNoticeNum();
    }

    public void showOrHideBadge(int position, boolean show) {
        BottomBarItemView item = (BottomBarItemView) getChildAt(position);
        if (show) {
            item.showBadgeView();
        } else {
            item.hideBadgeView();
        }
    }

    public boolean isItemInSpecial(int position) {
        BottomBarItemView item = (BottomBarItemView) getChildAt(position);
        return item.isInSpecial();
    }

    /**
     * Returns this so several addItem calls can be chained before initialise.
     */
    public BottomBar addItem(BottomBarItem item) {
        if (item == null) {
            throw new IllegalArgumentException("BottomBarItem can't null on addItem()");
        }
        mBottomBarItems.add(item);
        return this;
    }

    /**
     * Each view starts unselected, so no tab is selected until a click or selectTab. Position i
     * matches the child index, because addView inserts at i.
     */
    public void initialise() {
        for (int i = 0; i < mBottomBarItems.size(); i++) {
            BottomBarItem bottomBarItem = mBottomBarItems.get(i);
            bottomBarItem.selectedColorId = selectedColorId;
            bottomBarItem.unselectedColorId = unselectedColorId;
            bottomBarItem.badgeBgResId = badgeBgResId;
            bottomBarItem.position = i;
            BottomBarItemView item = new BottomBarItemView(getContext());
            item.bindItem(bottomBarItem);
            item.setOnClickListener(onItemClickListener);
            item.unSelected();
            mBottomBarItemViews.add(item);
            addView(item, i);
        }
    }

    /**
     * Goes through performClick, so the listener is notified and the 300 ms reselect window
     * applies.
     */
    public void selectTab(int newPosition) {
        selectTab(newPosition, true);
    }

    public void selectTab(int newPosition, boolean shouldPerformClick) {
        // Only the upper bound is checked. For example, with 4 children, position 4 logs a warning
        // and returns.
        if (newPosition >= getChildCount()) {
            Log.w(TAG, "调用selectTab()时，参数newPosition " + newPosition + "超出item数量:" + getChildCount());
            return;
        }
        BottomBarItemView item = (BottomBarItemView) getChildAt(newPosition);
        // A simulated click takes the shared listener's path: reselect if this view is already
        // current, otherwise a switch with callbacks.
        if (shouldPerformClick) {
            item.performClick();
        } else {
            // only change the selection state, without notifying the listener
            if (lastItemView != null) {
                lastItemView.unSelected();
            }
            lastItemView = item;
            lastItemView.selected();
        }
    }

    /**
     * Returns the stored item object itself, including the colour, badge and position fields that
     * initialise wrote into it.
     */
    public BottomBarItem getBottomBarItem(int position){
        return mBottomBarItems.get(position);
    }


    /**
     * Exposes the live list that initialise appends to.
     */
    public ArrayList<BottomBarItemView> getmBottomBarItemViews(){return mBottomBarItemViews;}
}
