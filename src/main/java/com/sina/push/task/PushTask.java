package com.sina.push.task;

import android.text.TextUtils;

import com.sina.push.message.ClickFeedbackMessage;
import com.sina.push.message.DataMessage;
import com.sina.push.message.HeartBeatMessage;
import com.sina.push.net.socket.SocketConnection;
import com.sina.push.response.ConnectResponse;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.service.SinaPushService;
import com.sina.push.task.state.ConnectionState;
import com.sina.push.task.state.DataState;
import com.sina.push.task.state.LoginState;
import com.sina.push.task.state.TaskState;
import com.sina.push.utils.DeviceInfoUtil;
import com.sina.push.utils.LogReporter;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushDataRecorder;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push connection's loop, run on its own thread by SinaPushService: connect (ask the
 * connection server for a gateway), log in to the gateway, then read pushes until the connection
 * ends, and again. It acts on the code each state returns: 0 goes on at once; 33, 48, 49 and 80
 * wait and retry, each wait twice the last (5 s up to 5 min); 64 (the server said not to
 * reconnect) and an unavailable network wait for wakeUp (a command, a network change or the
 * 10-minute alarm). While logged in it sends heartbeats and closes a connection whose previous
 * heartbeat got no answer within an interval.
 */
public class PushTask implements Runnable {

    private static final long DEFAULT_HEARTBEAT_INTERVAL = 270 * 1000L;
    private static final long MIN_RETRY_DELAY = 5 * 1000L;
    private static final long MAX_RETRY_DELAY = 5 * 60 * 1000L;
    private static final SocketConnection.Config CONNECTION_CONFIG = new SocketConnection.Config(
            15 * 1000, 20 * 1000);

    private final SinaPushService service;
    private final PreferenceUtil preferences;
    private final LogReporter reporter;
    private final PushDataRecorder recorder;
    private final ResponseDispatcher dispatcher;
    private final TaskState connectionState;
    private final TaskState loginState;
    private final TaskState dataState;

    private volatile TaskState state;
    private volatile String host;
    private volatile int port;
    private volatile SocketConnection connection;
    private volatile boolean switchingUser;
    private final Map<String, ClickFeedbackMessage> clickFeedbackMap = new ConcurrentHashMap<String, ClickFeedbackMessage>();
    private volatile long heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;
    private volatile long socketStartTime;

    private volatile boolean running;
    private Thread thread;
    private final Object wakeLock = new Object();
    private boolean wakeRequested;
    private long retryDelay = MIN_RETRY_DELAY;

    private volatile boolean inDataState;
    private volatile long lastHeartBeatSent;
    private volatile long lastHeartBeatReceived;
    private volatile boolean heartBeatThreadEnabled = true;
    private Thread heartBeatThread;

    public PushTask(SinaPushService service) {
        this.service = service;
        this.preferences = PreferenceUtil.getInstance(service);
        this.reporter = new LogReporter(service);
        this.recorder = new PushDataRecorder(service);
        this.dispatcher = new ResponseDispatcher(this);
        this.connectionState = new ConnectionState(this);
        this.loginState = new LoginState(this);
        this.dataState = new DataState(this);
        this.state = connectionState;
    }

    public static SocketConnection.Config getConnectionConfig() {
        return CONNECTION_CONFIG;
    }

    public SinaPushService getService() {
        return service;
    }

    public PreferenceUtil getPreferences() {
        return preferences;
    }

    public LogReporter getReporter() {
        return reporter;
    }

    public PushDataRecorder getRecorder() {
        return recorder;
    }

    public ResponseDispatcher getDispatcher() {
        return dispatcher;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    public TaskState getConnectionState() {
        return connectionState;
    }

    public TaskState getLoginState() {
        return loginState;
    }

    public TaskState getDataState() {
        return dataState;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setConnection(SocketConnection connection) {
        this.connection = connection;
    }

    public SocketConnection getConnection() {
        return connection;
    }

    public boolean isSwitchingUser() {
        return switchingUser;
    }

    public void setSwitchingUser(boolean switchingUser) {
        this.switchingUser = switchingUser;
    }

    public Map<String, ClickFeedbackMessage> getClickFeedbackMap() {
        return clickFeedbackMap;
    }

    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public long getSocketStartTime() {
        return socketStartTime;
    }

    public void setSocketStartTime(long socketStartTime) {
        this.socketStartTime = socketStartTime;
    }

    /** Log upload interval in minutes, from a server control command. */
    public void setUploadInterval(int interval) {
        preferences.setUploadTimeInterval(interval);
    }

    public void setLastUploadTime(long time) {
        preferences.setLastUploadTime(time);
    }

    /**
     * Takes the gateway and the ids the connection server assigned; the ids are stored and told
     * to the app. Goes on to login, or back to connect when no gateway was named.
     */
    public int handleConnectResponse(ConnectResponse response) {
        if (!TextUtils.isEmpty(response.getAid())) {
            preferences.setAid(response.getAid());
            service.sendAid(response.getAid());
        }
        if (!TextUtils.isEmpty(response.getGdid())) {
            preferences.setGdid(response.getGdid());
            service.sendGdid(response.getGdid());
        }
        if (TextUtils.isEmpty(response.getHost()) || response.getPort() <= 0) {
            setState(connectionState);
            return 49;
        }
        host = response.getHost();
        port = response.getPort();
        setState(loginState);
        return 0;
    }

    public void onHeartBeat(HeartBeatPacket packet) {
        lastHeartBeatReceived = System.currentTimeMillis();
        if (packet.getInterval() > 0) {
            heartbeatInterval = packet.getInterval() * 1000L;
        }
    }

    public void onDataStateStart() {
        inDataState = true;
        synchronized (wakeLock) {
            retryDelay = MIN_RETRY_DELAY;
        }
        lastHeartBeatSent = 0;
        lastHeartBeatReceived = System.currentTimeMillis();
        for (ClickFeedbackMessage pending : clickFeedbackMap.values()) {
            sendClickFeedback(pending);
        }
        if (heartBeatThreadEnabled) {
            startHeartBeatThread();
        }
    }

    public void onDataStateEnd() {
        inDataState = false;
        stopHeartBeatThread();
    }

    /** Keeps the message until the server confirms it, and sends it when logged in. */
    public void sendClickFeedback(ClickFeedbackMessage msg) {
        clickFeedbackMap.put(msg.getMsgId(), msg);
        send(msg.toPacket(), msg.toString());
    }

    /** Sends app data (608/613) when logged in; otherwise it is dropped. */
    public void sendData(DataMessage msg) {
        if (!send(msg.toPacket(), msg.toString())) {
            LogUtil.warning("not connected, dropped " + msg);
        }
    }

    /**
     * Sends a heartbeat while logged in, unless one went out less than half an interval ago
     * (the heartbeat thread and alarm 2 both call this).
     */
    public void sendHeartBeat() {
        if (System.currentTimeMillis() - lastHeartBeatSent < heartbeatInterval / 2) {
            return;
        }
        if (send(new HeartBeatMessage().toPacket(), "heartbeat")) {
            lastHeartBeatSent = System.currentTimeMillis();
        }
    }

    private boolean send(com.sina.push.net.socket.Packet packet, String what) {
        SocketConnection conn = connection;
        if (conn == null || !inDataState) {
            return false;
        }
        try {
            conn.send(packet);
            LogUtil.debug("socket->send: " + what);
            return true;
        } catch (IOException e) {
            LogUtil.error("send failed: " + what, e);
            // The read loop fails on the closed socket and reconnects.
            conn.close();
            return false;
        }
    }

    public void setHeartBeatThreadEnabled(boolean enabled) {
        heartBeatThreadEnabled = enabled;
        if (!enabled) {
            stopHeartBeatThread();
        } else if (inDataState) {
            startHeartBeatThread();
        }
    }

    private synchronized void startHeartBeatThread() {
        if (heartBeatThread != null) {
            return;
        }
        heartBeatThread = new Thread("SinaPushHeartBeat") {
            @Override
            public void run() {
                while (!isInterrupted() && inDataState) {
                    try {
                        Thread.sleep(heartbeatInterval);
                    } catch (InterruptedException e) {
                        return;
                    }
                    SocketConnection conn = connection;
                    if (lastHeartBeatSent > lastHeartBeatReceived && conn != null
                            && System.currentTimeMillis() - lastHeartBeatSent >= heartbeatInterval) {
                        LogUtil.warning("no heartbeat answer, closing the connection");
                        conn.close();
                        return;
                    }
                    sendHeartBeat();
                }
            }
        };
        heartBeatThread.start();
    }

    private synchronized void stopHeartBeatThread() {
        if (heartBeatThread != null) {
            heartBeatThread.interrupt();
            heartBeatThread = null;
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        state = connectionState;
        thread = new Thread(this, "SinaPushTask");
        thread.start();
    }

    public void stop() {
        Thread old;
        synchronized (this) {
            running = false;
            old = thread;
            thread = null;
        }
        if (old != null) {
            old.interrupt();
        }
        SocketConnection conn = connection;
        if (conn != null) {
            conn.close();
        }
        wakeUp();
    }

    /** Ends a wait of the loop at once, and starts the next wait from the shortest delay. */
    public void wakeUp() {
        synchronized (wakeLock) {
            wakeRequested = true;
            retryDelay = MIN_RETRY_DELAY;
            wakeLock.notifyAll();
        }
    }

    /** Starts the loop, or wakes it, or checks a live connection with a heartbeat. */
    public void ensureConnected() {
        if (!isRunning()) {
            start();
        } else if (inDataState) {
            sendHeartBeat();
        } else {
            wakeUp();
        }
    }

    /** Drops the current connection and connects again at once. */
    public void refresh() {
        if (!isRunning()) {
            start();
            return;
        }
        wakeUp();
        SocketConnection conn = connection;
        if (conn != null) {
            conn.close();
        }
    }

    private void waitForWake(long millis) {
        synchronized (wakeLock) {
            try {
                if (!wakeRequested) {
                    wakeLock.wait(millis);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            wakeRequested = false;
        }
    }

    @Override
    public void run() {
        LogUtil.info("PushTask started");
        while (isRunning() && !Thread.currentThread().isInterrupted()) {
            if (DeviceInfoUtil.isNetworkUnavailable(service)) {
                LogUtil.info("PushTask: no network, waiting");
                waitForWake(0);
                continue;
            }
            int code = state.execute();
            LogUtil.debug("PushTask state result " + code);
            if (!isRunning()) {
                break;
            }
            long delay;
            switch (code) {
                case 0:
                    continue;
                case 1:
                    // interrupted: stop() ends the loop above
                    continue;
                case 64:
                    waitForWake(0);
                    continue;
                case 80:
                    setState(connectionState);
                    break;
                default:
                    break;
            }
            synchronized (wakeLock) {
                delay = retryDelay;
                retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY);
            }
            waitForWake(delay);
        }
        LogUtil.info("PushTask stopped");
    }
}
