/*
 * Builds the PendingIntent for a push notification through one lazily created shared instance.
 * Each call makes a fresh LuiIntent with a time-based action and wraps it as a new-task activity
 * PendingIntent.
 */
package com.sina.weibo.xianzhi.push.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sina.weibo.xianzhi.push.model.PushData;
import com.sina.weibo.xianzhi.sdk.statistics.page.LuiIntent;

public class HuaweiMSManager {
    private static HuaweiMSManager instance;
    public final static String TAG = "HuaweiMSManager";
    private HuaweiMSManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HuaweiMSManager getInstance(){
        if(null == instance){
            instance = new HuaweiMSManager();
        }
        return instance;
    }

    public PendingIntent getPendingIntentForHuaweiMS(Context context,final PushData pushData){
        LuiIntent notifyIntent = new LuiIntent();
        // Using the current time in milliseconds as the action makes intents built in different
        // milliseconds distinct, so they do not resolve to the same PendingIntent.
        String uniqueAction = String.valueOf(System.currentTimeMillis());
        notifyIntent.setAction(uniqueAction);
        pushData.getObjectid();
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent before this one is made.
        // FLAG_IMMUTABLE is added only from API 23.
        return PendingIntent.getActivity(
                context, 0
                , notifyIntent
                , PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));

    }

}
