/*
 * Android service that runs the push channel. onCreate loads preferences, builds the alarm helper
 * and the PushTask, and registers a screen-on receiver and a connectivity receiver, and onDestroy
 * unregisters both. onStartCommand sends each start intent to the loop, to the alarm handler or to
 * the command switch, and returns START_STICKY. The channel counts as open only while the stored
 * init flag is 1 and the service is enabled. Command 500 sets both, 501 clears both, and several
 * other commands act only while the channel is open. Results reach the app as broadcasts limited
 * to its own package, with an "action" extra naming the kind.
 */
package com.sina.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.sina.push.datacenter.PushPrefData;
import com.sina.push.message.ClickFeedbackMessage;
import com.sina.push.message.DataMessage;
import com.sina.push.net.socket.Packet;
import com.sina.push.net.util.NetworkMonitor;
import com.sina.push.receiver.PushSDKReceiver;
import com.sina.push.receiver.ScreenMonitorReceiver;
import com.sina.push.response.NotifyPacket;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.message.GdidServiceMsg;
import com.sina.push.task.EventDispatcher;
import com.sina.push.task.PushTask;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

/**
 * The push SDK's service. It takes the commands PushManager and the SDK's receivers send
 * ("key.command": 500 open channel, 501 close, 504 boot, 505 network change / check, 602 refresh,
 * 603 switch user, 604 loggable, 606 click feedback, 607 proxy changed, 608 upload data,
 * 612 heartbeat thread, 613 business data) and its own alarms, runs the PushTask loop, and tells
 * the app what arrives with broadcasts "com.sina.push.msg.broadcast.&lt;appid&gt;" (10001 push,
 * 10003 gdid, 10006 aid).
 */
public class SinaPushService extends Service {

    /**
     * These fields are set in onCreate, before any start command arrives.
     */
    private PreferenceUtil preferences;
    private AlarmHelper alarmHelper;
    private PushTask pushTask;
    private ScreenMonitorReceiver screenMonitorReceiver;
    private PushSDKReceiver networkReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceUtil.getInstance(this);
        LogUtil.initTag(preferences.getAppid());
        alarmHelper = new AlarmHelper(this);
        pushTask = new PushTask(this);
        // The screen receiver reports to the loop's dispatcher rather than to the service.
        screenMonitorReceiver = new ScreenMonitorReceiver(pushTask.getDispatcher());
        // Registered at run time, so onDestroy must unregister this same instance.
        registerReceiver(screenMonitorReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        // A manifest receiver gets no connectivity change on Android 7+, so the SDK's receiver is
        // also registered here while the service runs (the state at registration is skipped).
        networkReceiver = new PushSDKReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    super.onReceive(context, intent);
                }
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // restarted by the system after being killed
            if (isChannelOpen()) {
                // After a system restart, the loop resumes only if the stored flags still say the
                // channel is open.
                pushTask.start();
            }
        } else if (intent.hasExtra(AlarmHelper.KEY_ALARM_ID)) {
            // The alarm extra is checked first, so an intent that carries both extras is handled
            // as an alarm; the default -1 matches neither alarm 2 nor alarm 5.
            handleAlarm(intent.getIntExtra(AlarmHelper.KEY_ALARM_ID, -1));
        } else {
            // An intent without "key.command" gives -1, which falls to the default branch and is
            // only logged.
            handleCommand(intent.getIntExtra("key.command", -1), intent);
        }
        // START_STICKY makes the system recreate the service after it is killed and call this
        // method with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenMonitorReceiver);
        unregisterReceiver(networkReceiver);
        // The loop is stopped after both receivers are unregistered, so neither can trigger it
        // during shutdown.
        pushTask.stop();
        super.onDestroy();
    }

    public AlarmHelper getAlarmHelper() {
        return alarmHelper;
    }

    private boolean isChannelOpen() {
        // Both conditions must hold: an init flag of 1 with the service disabled still counts as
        // closed.
        return preferences.getPushInit() == 1 && preferences.isPushServiceEnabled();
    }

    private void handleAlarm(int id) {
        LogUtil.debug("alarm " + id);
        // The heartbeat alarm is not gated on isChannelOpen, unlike the connection check for alarm
        // 5.
        if (id == 2) {
            pushTask.sendHeartBeat();
        } else if (id == 5 && isChannelOpen()) {
            pushTask.ensureConnected();
        }
    }

    private void handleCommand(int command, Intent intent) {
        LogUtil.info("SinaPushService command " + command);
        // Both extras are read for every command, and either may be null.
        String param = intent.getStringExtra("key.command.param");
        String[] params = intent.getStringArrayExtra("key.command.params");
        switch (command) {
            case 500:
                openChannel(params);
                break;
            case 501:
                // 501 stops the loop, cancels both alarms and clears both flags, so a later sticky
                // restart does not resume the loop.
                pushTask.stop();
                alarmHelper.cancelAlarm(2);
                alarmHelper.cancelAlarm(5);
                preferences.setPushServiceEnabled(false);
                preferences.setPushInit(0);
                // stopSelf leads to onDestroy, which unregisters the receivers.
                stopSelf();
                break;
            case 504:
                if (isChannelOpen()) {
                    pushTask.ensureConnected();
                }
                break;
            case 505:
                // The current network type is stored before any reconnect, so the connection logic
                // sees the new state.
                NetworkMonitor.updateNetworkState(this);
                if (isChannelOpen()) {
                    pushTask.ensureConnected();
                }
                break;
            case 602:
            // A proxy change (607) is handled the same way as a refresh (602).
            case 607:
                if (isChannelOpen()) {
                    pushTask.refresh();
                }
                break;
            case 603:
                // 603 needs both a uid and a gsid; with fewer than two params nothing changes. The
                // switching flag is set even when the channel is closed.
                if (params != null && params.length >= 2) {
                    preferences.setUid(params[0]);
                    preferences.setGsid(params[1]);
                    pushTask.setSwitchingUser(true);
                    if (isChannelOpen()) {
                        pushTask.refresh();
                    }
                }
                break;
            case 604:
                // parseBoolean gives false for null or any text other than "true", compared
                // without regard to case.
                preferences.setNormalLoggableFlag(Boolean.parseBoolean(param));
                break;
            case 606:
                // A click feedback with no message id is dropped.
                if (!TextUtils.isEmpty(param)) {
                    pushTask.sendClickFeedback(new ClickFeedbackMessage(param, preferences.getAid()));
                }
                break;
            case 608:
                // If the byte-array extra is missing, null is passed on as it is.
                pushTask.sendData(new DataMessage(Packet.CMD_UPLOAD_DATA,
                        intent.getByteArrayExtra("key.command.byteArray")));
                break;
            case 612:
                // The same parseBoolean rule applies, so a missing param turns the heartbeat
                // thread off.
                pushTask.setHeartBeatThreadEnabled(Boolean.parseBoolean(param));
                break;
            case 613:
                pushTask.sendData(new DataMessage(Packet.CMD_BUSINESS_DATA,
                        intent.getByteArrayExtra("key.command.byteArray")));
                break;
            default:
                LogUtil.warning("unknown command " + command);
                break;
        }
    }

    /**
     * 500: params are app id, channel id, wm, from, and optionally uid and gsid. They are stored,
     * the channel is announced, and the loop starts (the known gdid is told to the app again).
     */
    private void openChannel(String[] params) {
        // With fewer than four params nothing is stored, and the channel stays as it was.
        if (params == null || params.length < 4) {
            LogUtil.error("openChannel: bad params");
            return;
        }
        LogUtil.initTag(params[0]);
        preferences.setAppid(params[0]);
        preferences.setChannelId(params[1]);
        preferences.setWM(params[2]);
        preferences.setFrom(params[3]);
        // uid and gsid are stored only when both are given, so a fifth param on its own is
        // ignored.
        if (params.length >= 6) {
            preferences.setUid(params[4]);
            preferences.setGsid(params[5]);
        }
        try {
            // Records the host app's version name; if the package lookup fails, the channel still
            // opens.
            preferences.setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("no package info", e);
        }
        // Both flags are set before connecting, so later alarm 5 runs and sticky restarts treat
        // the channel as open.
        preferences.setPushServiceEnabled(true);
        preferences.setPushInit(1);
        // The channel code is derived from the channel id, the second param.
        EventDispatcher.getInstance().notifyChannelChanged(PushPrefData.getChannelCode(params[1]));
        NetworkMonitor.updateNetworkState(this);
        String gdid = preferences.getGdid();
        // A gdid already known from earlier is broadcast to the app again before connecting.
        if (!TextUtils.isEmpty(gdid)) {
            sendGdid(gdid);
        }
        pushTask.ensureConnected();
    }

    private Intent broadcastIntent(int action) {
        // The action string includes the app id, and setPackage keeps the broadcast inside this
        // app.
        Intent intent = new Intent("com.sina.push.msg.broadcast." + preferences.getAppid());
        intent.setPackage(getPackageName());
        intent.putExtra("action", action);
        return intent;
    }

    /** 10001: one pushed message for the app, its payload as the packet's source JSON. */
    public void handleNotify(NotifyPacket packet) {
        PushDataPacket data = new PushDataPacket();
        data.setSrcJson(packet.getPayload());
        // The numeric id is sent as a decimal string, so 42 becomes "42".
        data.setMsgID(String.valueOf(packet.getMsgId()));
        try {
            // A non-numeric app id leaves the app id unset, and the broadcast is still sent.
            data.setAppID(Integer.parseInt(preferences.getAppid()));
        } catch (NumberFormatException e) {
            LogUtil.warning("app id is not a number: " + preferences.getAppid());
        }
        Intent intent = broadcastIntent(10001);
        intent.putExtra("KEY_MSG_MPS_PUSH_DATA", data);
        sendBroadcast(intent);
    }

    /** 10003: the device's gdid. */
    public void sendGdid(String gdid) {
        Intent intent = broadcastIntent(10003);
        // The gdid goes out as a Bundle built by GdidServiceMsg, not as a plain string.
        intent.putExtra("KEY_MSG_GDID", new GdidServiceMsg(gdid).toBundle());
        sendBroadcast(intent);
    }

    /** 10006: the device's aid. */
    public void sendAid(String aid) {
        Intent intent = broadcastIntent(10006);
        // Unlike the gdid, the aid is put in the intent as a plain string.
        intent.putExtra("KEY_MSG_SAE_DATA", aid);
        sendBroadcast(intent);
    }
}
