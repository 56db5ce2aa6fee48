package com.sina.weibo.xianzhi.push;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sina.push.gateway.PushGateway;
import com.sina.push.service.AlarmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel is kept: heartbeats on the service's alarm, a reconnect when the gateway asks, and on a network change. */
@RunWith(RobolectricTestRunner.class)
public class PushReconnectTest {

    private static ShadowAlarmManager.ScheduledAlarm heartbeatAlarm(Host host) {
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmHelper.KEY_ALARM_ID, -1) == 2) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void heartbeatOnAlarmReconnectOnDisconnectAndNetworkChange() throws Exception {
        Host host = new Host();
        PushGateway gateway = Steps.gateway(host);
        Steps.main(host);
        // Logged in, the client arms its heartbeat alarm; it falls due, as the system would fire it.
        assertTrue(Steps.await(host, () -> heartbeatAlarm(host) != null));
        heartbeatAlarm(host).operation.send();
        assertTrue(Steps.await(host, () -> gateway.heartbeatCount() == 1));

        // The gateway closes the session and names no wait: the client comes back at once.
        gateway.disconnect(1, 0, 0);
        assertTrue(Steps.await(host, () -> gateway.connectCount() == 2 && gateway.sessionCount() == 1));

        // The gateway closes it and says not to come back: only a network change brings it back.
        gateway.disconnect(1, 0, -1);
        assertTrue(Steps.await(host, () -> gateway.sessionCount() == 0));
        assertEquals(2, gateway.connectCount());
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Steps.await(host, () -> gateway.connectCount() >= 3 && gateway.sessionCount() == 1));
        gateway.stop();
    }
}
