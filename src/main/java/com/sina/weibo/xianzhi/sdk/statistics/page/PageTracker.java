package com.sina.weibo.xianzhi.sdk.statistics.page;

import com.sina.weibo.xianzhi.sdk.statistics.PageInfo2;

/**
 * Keeps the page the user is on, as fragments report entering and leaving their pages.
 */
public final class PageTracker {
    private static final PageTracker instance = new PageTracker();

    private PageInfo2 currentPage;

    private PageTracker() {
    }

    public static PageTracker getInstance() {
        return instance;
    }

    public synchronized void onPageEnter(PageInfo2 page) {
        if (page != null) {
            currentPage = page;
        }
    }

    public synchronized void onPageExit(PageInfo2 page) {
        if (page != null && page == currentPage) {
            currentPage = null;
        }
    }
}
