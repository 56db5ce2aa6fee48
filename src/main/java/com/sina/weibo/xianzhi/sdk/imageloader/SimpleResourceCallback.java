/*
 * Base callback that ignores errors and returns false, so subclasses only implement
 * onResourceReady.
 */
package com.sina.weibo.xianzhi.sdk.imageloader;

public abstract class SimpleResourceCallback implements ResourceCallback {

    @Override
    public boolean onResourceError(Exception e) {
        return false;
    }
}
