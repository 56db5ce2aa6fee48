/*
 * Callback receiving a switch's new on/off state as a boolean.
 */
package com.sina.weibo.xianzhi.topic;

public interface OnSwitchChangedListener {
    public void onSwitchChanged(boolean state);
}
