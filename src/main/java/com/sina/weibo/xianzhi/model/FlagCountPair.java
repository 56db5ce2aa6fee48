package com.sina.weibo.xianzhi.model;

/**
 * Event: the follow state flag of the item at index count changed; false removes the item.
 */
public class FlagCountPair {

    public boolean flag;
    public int count;

    public FlagCountPair(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }
}
