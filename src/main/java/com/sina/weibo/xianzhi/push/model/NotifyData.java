/*
 * Holds a notification id and a PendingIntent. Both are fixed in the constructor and read back
 * through getters only.
 */
package com.sina.weibo.xianzhi.push.model;

import android.app.PendingIntent;

/**
 * 客户端需要展示的推送消息
 */
public class NotifyData {

    private int notifyId ;
    private PendingIntent pIntent ;

    public NotifyData(int notifyId, PendingIntent pIntent) {
        this.notifyId = notifyId;
        this.pIntent = pIntent;
    }

    public int getNotifyId() {
        return notifyId;
    }


    public PendingIntent getpIntent() {
        return pIntent;
    }

}
