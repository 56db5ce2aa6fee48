/*
 * Wraps a single mutable java.util.Observer reference, which is null until assigned.
 */
package com.sina.weibo.xianzhi.model2;

import java.util.Observer;

public final class ObserverHolder {
    public Observer observer;
}
