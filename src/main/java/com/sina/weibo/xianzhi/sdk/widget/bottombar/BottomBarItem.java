/*
 * Plain description of one tab: its icons, title, and optional special-mode icon, title and
 * animations. BottomBar.initialise fills its colour, badge and position fields. Special icon,
 * animation, title and badge resource fields left at 0 count as absent.
 */
package com.sina.weibo.xianzhi.sdk.widget.bottombar;

import android.support.annotation.DrawableRes;

public final class BottomBarItem {

    int unselectedIconRes, selectedIconRes, titleResId, badgeBgResId, selectedColorId,unselectedColorId;
    public int specialIconRes;
    public int normalInAnimRes,normalOutAnimRes,specialInAnimRes,specialOutAnimRes;
    int specialReselectedAnimRes;
    public String specialTitle;
    String title;
    int position;

    public BottomBarItem(@DrawableRes int selectedIconResId, @DrawableRes int unselectedIconResId, String title) {
        selectedIconRes = selectedIconResId;
        unselectedIconRes = unselectedIconResId;
        this.title = title;
    }

}
