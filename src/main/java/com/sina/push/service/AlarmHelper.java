package com.sina.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Repeating wake-up alarms of the push service. Each alarm starts SinaPushService with its id in
 * "key.alarm.id": 2 sends a heartbeat, 5 checks the connection.
 */
public class AlarmHelper {

    public static final String KEY_ALARM_ID = "key.alarm.id";

    private final Context context;

    public AlarmHelper(Context context) {
        this.context = context;
    }

    private PendingIntent pendingIntent(int id) {
        Intent intent = new Intent(context, SinaPushService.class);
        intent.putExtra(KEY_ALARM_ID, id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, id, intent, flags);
    }

    /** Fires first at triggerAtElapsed (elapsedRealtime), then every interval ms. */
    public void setAlarm(int id, long interval, long triggerAtElapsed) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtElapsed, interval,
                pendingIntent(id));
    }

    public void cancelAlarm(int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent(id));
    }
}
