package com.weibo.mobileads.view;

/**
 * An interface for finishing activities.
 */
public interface Finishable {
    void finish();
}
