/*
 * Receives time-setting broadcasts and drops them, because onReceive has an empty body.
 */
package com.sina.weibo.xianzhi.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收系统时间设置变化的广播，目前不做处理
 */
public class TimeSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
