/*
 * Holds a ready flag: the no-argument constructor leaves it false, and the byte constructor sets
 * it true whatever the byte.
 */
package com.sina.weibo.xianzhi.model2;

public final class FlagHolder {
    public boolean ready;

    public FlagHolder() {
    }

    public FlagHolder(byte fast) {
        this.ready = true;
    }
}
