/*
 * Callbacks that BottomBar fires on tab clicks, passing item positions and, when reselecting, the
 * special state.
 */
package com.sina.weibo.xianzhi.sdk.widget.bottombar;

public interface OnTabSelectedListener {

    void onTabSelected(int newPosition);
    void onTabUnselected(int oldPosition);
    void onTabReselected(int reselectedPosition,boolean isInSpecial);
}
