package com.sina.weibo.xianzhi.sdk.statistics;

/**
 * A page as reported to PageTracker when a fragment becomes visible or hidden.
 */
public class PageInfo2 {
}
