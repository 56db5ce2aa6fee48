package com.sina.weibo.xianzhi.model;

/**
 * Event: the followed topic at position value was unfollowed and leaves the list.
 */
public class IntValueHolder {

    public int value;

    public IntValueHolder(int value) {
        this.value = value;
    }
}
