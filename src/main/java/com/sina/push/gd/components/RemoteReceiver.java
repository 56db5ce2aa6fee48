/*
 * Broadcast receiver with an empty onReceive. DaemonConfig names it as the receiver of the
 * ":remote" process configuration.
 */
package com.sina.push.gd.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
