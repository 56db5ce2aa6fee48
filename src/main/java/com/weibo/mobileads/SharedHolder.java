package com.weibo.mobileads;

/**
 * Holder for a tracking event sender; WeiboAdTracking keeps one as a field and sends nothing
 * through it.
 */
public final class SharedHolder {
}
