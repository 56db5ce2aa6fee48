/*
 * Mutable holder of an item position and optional extras, passed to OnActionListener.onItemAction.
 */
package com.sina.weibo.xianzhi.base;

import android.os.Bundle;

public final class ItemState {
    /**
     * Item position
     */
    public int position;

    /**
     * Extra information
     */
    public Bundle extras;

}
