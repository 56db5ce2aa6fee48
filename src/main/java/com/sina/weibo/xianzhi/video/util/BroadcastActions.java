/*
 * Holds the intent action strings broadcast for going to the foreground, going to the background
 * and unregistering; VideoPrefetcher sends the background one.
 */
package com.sina.weibo.xianzhi.video.util;

public final class BroadcastActions {
    public static String backToForegroundAction = "com.sina.app.weiboheadline.action.BACK_TO_FORGROUND";
    public static String backToBackgroundAction = "com.sina.app.weiboheadline.action.BACK_TO_BACKGROUND";
    public static String backToUnregisterAction = "com.sina.app.weiboheadline.action.BACK_TO_UNREGISTER";
}
