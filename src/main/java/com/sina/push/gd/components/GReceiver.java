/*
 * Broadcast receiver that reports every intent it gets as "action_receiver". Any Throwable from
 * reporting is logged and dropped, so onReceive returns normally. In debug builds it is instead
 * rethrown, wrapped in GuardDebugException.
 */
package com.sina.push.gd.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.gd.util.DebugFlags;
import com.sina.push.gd.util.Logger;
import com.sina.push.guard.model.GuardDebugException;

public class GReceiver extends BroadcastReceiver {

    private static final String TAG = Logger.getTag(GReceiver.class);
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            dispatchIntent(context, intent);
        } catch (Throwable e) {
            Logger.error(TAG, "Catch Throwable when GReceiver onReceive", e);
            if(DebugFlags.isDebug()) {
                throw new GuardDebugException(e);
            }
        }
    }

    private void dispatchIntent(Context context, Intent intent) {
        ActionReporter.reportFromIntent(context, intent, "action_receiver");
    }

}
