/*
 * Carries the vertical direction of a drag-to-close gesture through EventBus.
 */
package com.sina.weibo.xianzhi.imageviewer.event;

public final class PageCloseEvent {
    // -1 表示向上；1表示向下
    public int direction = 0;
}
