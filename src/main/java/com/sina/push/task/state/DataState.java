/*
 * Steady-state step of the push task: execute reads packets from the task's open connection in an
 * endless loop, parses each one and routes it by type to a private handler, until a disconnect
 * packet or an error ends the loop. Heartbeats go to the task, notifications are handed to the
 * service and acknowledged when asked, click-feedback replies settle entries in the task's pending
 * map, and control packets either change the upload setting or are broadcast to the app. Around
 * the loop, alarm 2 is set on entry and cancelled on exit, while alarm 5 is cancelled on entry and
 * armed on exit. The session length measured here is saved to preferences on exit and reported by
 * the next execute.
 */
package com.sina.push.task.state;

import android.content.Intent;
import android.os.SystemClock;

import com.sina.push.exception.DataException;
import com.sina.push.exception.PushParseException;
import com.sina.push.message.AckMessage;
import com.sina.push.message.ClickFeedbackMessage;
import com.sina.push.message.UserEventMessage;
import com.sina.push.model.ActionResult;
import com.sina.push.model.ControlInfo;
import com.sina.push.net.socket.Packet;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.response.ClickFeedbackResponse;
import com.sina.push.response.ControlPacket;
import com.sina.push.response.DisconnectPacket;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.response.NotifyPacket;
import com.sina.push.response.PushResponse;
import com.sina.push.response.ResponsePacket;
import com.sina.push.service.AlarmHelper;
import com.sina.push.task.PushTask;
import com.sina.push.task.ResponseDispatcher;
import com.sina.push.utils.LogReporter;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushDataRecorder;

import java.io.IOException;

/**
 * <ul>
 * Push数据包处理
 * <li>等待和保持与PUSH SERVER的Socket连接</li>
 * <li>接收PUSH数据</li>
 * <li>回复消息ACK</li>
 * </ul>
 *
 * @see TaskState
 */
public class DataState implements TaskState {
    private PushTask pushTask;
    private ResponseDispatcher dispatcher;
    private PreferenceUtil preferences;
    private PushDataRecorder recorder;
    private LogReporter reporter;
    /**
     * This is the service's AlarmHelper; this class uses it only to set and cancel alarms by
     * numeric id.
     */
    private AlarmHelper serviceLogger;

    /**
     * All collaborators are taken from the task once, so the task must already expose its
     * dispatcher, preferences, recorder, reporter and service when this state is built.
     */
    public DataState(PushTask task) {
        this.pushTask = task;
        this.dispatcher = pushTask.getDispatcher();
        this.preferences = pushTask.getPreferences();
        this.recorder = pushTask.getRecorder();
        this.reporter = pushTask.getReporter();
        this.serviceLogger = pushTask.getService().getAlarmHelper();
    }

    /**
     * 控制指令处理
     * 类型为1时设置commandLoggableFlag，其低12位为上传间隔
     * 控制指令大于100，透传给客户端
     * @param resPacket
     */
    private void handleControl(ResponsePacket resPacket) throws IOException {
        int resultCode = 0;
        ControlPacket ctrPacket = (ControlPacket) resPacket;
        // Types up to 100 are handled here, but only type 1 does anything; other types in that
        // range are dropped without a reply.
        if (ctrPacket.getType() <= 100) {
            if (ctrPacket.getType() == 1) {
                int value = ctrPacket.getValue();
                // The value is written and then read back. The reply code is 0 only when the
                // read-back matches, and only then is the upload interval changed.
                preferences.setCommandLoggableFlag(value);
                int result = preferences.getCommandLoggableFlag();
                LogUtil.verbose("setCommandLoggableFlag Result = " + result);
                if (value == result) {
                    resultCode = 0;
                    // The low 12 bits are the upload interval, e.g. value 0x1258 gives 0x258 =
                    // 600; the upper bits stay only in the stored flag.
                    int Interval = result & 0xFFF;
                    LogUtil.debug("Upload TimeInterval = "
                            + String.valueOf(Interval));
                    pushTask.setUploadInterval(Interval);
                } else {
                    resultCode = 1;
                }
                Packet pkg;
                // The reply echoes type and value with the result code and goes out on the task's
                // live connection; a send failure is rethrown, so execute closes the socket and
                // returns 48.
                UserEventMessage userEventMessage  =  new UserEventMessage(ctrPacket.getType(), value, resultCode);
                try {
                    pkg = userEventMessage.toPacket();
                    pushTask.getConnection().send(pkg);
                    LogUtil.debug("socket->send: " + userEventMessage);
                } catch (IOException e) {
                    throw e;
                }
            }
        } else {
            // 透传给客户端
            LogUtil.debug("控制指令大于100，透传给客户端处理");
            // Types above 100 are wrapped in a ControlInfo and broadcast with action extra 10004;
            // setPackage limits delivery to this service's own package, and the action name is
            // suffixed with the app id.
            ControlInfo controlInfo = new ControlInfo();
            controlInfo.setType(ctrPacket.getType());
            controlInfo.setValue(ctrPacket.getValue());
            Intent broadcastIntent = new Intent();
            broadcastIntent.setPackage(pushTask.getService().getPackageName());
            broadcastIntent.putExtra(
                    "action",
                    10004);
            broadcastIntent.putExtra("KEY_MSG_COMMAND_INFO",
                    controlInfo);
            broadcastIntent.setAction("com.sina.push.msg.broadcast."
                    + preferences.getAppid());
            pushTask.getService().sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Broadcasts the channel state to the app with action extra 10008 and a result code that is
     * always 1. The action is SwitchUser when the task was switching users, and clearing that flag
     * makes the next call report openChannel.
     */
    private void switchChannel() {
        ActionResult result = new ActionResult();
        if (pushTask.isSwitchingUser()) {
            result.setAction("SwitchUser");

            pushTask.setSwitchingUser(false);
        } else {
            result.setAction("openChannel");
        }

        result.setResultCode(1);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setPackage(pushTask.getService().getPackageName());
        broadcastIntent.putExtra(
                "action",
                10008);
        broadcastIntent
                .putExtra("KEY_MSG_ACTION_SWITCH_CHANNEL",
                        result);
        broadcastIntent.setAction("com.sina.push.msg.broadcast."
                + preferences.getAppid());
        pushTask.getService().sendBroadcast(broadcastIntent);
    }

    /**
     * 处理心跳。
     * @param resPacket
     */
    private void handleHeartBeat(ResponsePacket resPacket) {
        if (pushTask != null) {
            // The cast relies on execute having already checked that the packet is a
            // HeartBeatPacket.
            pushTask.onHeartBeat((HeartBeatPacket) resPacket);
        }
    }

    /**
     * 关闭连接
     */
    private void closeSocket() {
        if (pushTask.getConnection() != null) {
            pushTask.getConnection().close();
        }
    }

    /**
     *  发送一个xack消息。
     */
    private void sendAck(ResponsePacket resPacket) throws IOException {
        NotifyPacket notifyPacket = (NotifyPacket) resPacket;
        // The notification is handed to the service first, whether or not an ack is requested;
        // only ack flag 1 triggers the reply.
        pushTask.getService().handleNotify(notifyPacket);
        if (1 == notifyPacket.getAckFlag()) {
            // The ack carries the message id as a decimal string plus the stored aid.
            AckMessage msg = new AckMessage(String.valueOf(notifyPacket.getMsgId()),preferences.getAid());
            Packet pkg;
            try {
                pkg = msg.toPacket();
                pushTask.getConnection().send(pkg);
                LogUtil.debug("socket->send: " + msg);
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * 服务端断开指令处理
     *
     * @param resPacket
     * @return
     */
    private int handleDisconnect(ResponsePacket resPacket)
            throws InterruptedException {
        int nextState = 0;
        try {
            DisconnectPacket disconnectPacket = (DisconnectPacket) resPacket;

            // Both waits are in seconds, e.g. closeWait 3 and reconnectWait 10 keep the socket
            // open 3 s, close it, then sleep another 10 s before returning 0.
            int closeWait = disconnectPacket.getCloseWait();
            int reconnectWait = disconnectPacket.getReconnectWait();
            Thread.sleep(closeWait * 1000);
            pushTask.getConnection().close();

            // Cancels the alarm that execute set with the heartbeat interval, since the socket is
            // now closed.
            serviceLogger.cancelAlarm(2);

            LogUtil.debug("Disconnect Packet: Reason:"
                    + String.valueOf(disconnectPacket.getReason()) + ", CloseWait:"
                    + String.valueOf(disconnectPacket.getCloseWait()) + ", ReconnectWait:"
                    + String.valueOf(disconnectPacket.getReconnectWait()));
            // A reconnect wait of -1 skips the second sleep and returns 64 instead of 0; in both
            // cases the task is sent back to the connection state.
            if (-1 == reconnectWait) {
                pushTask.setState(pushTask.getConnectionState());
                nextState = 64;
            } else {
                Thread.sleep(reconnectWait * 1000);
                pushTask.setState(pushTask.getConnectionState());
                nextState = 0;
            }
        } catch (InterruptedException e) {
            // An interrupt during either sleep propagates to execute, which closes the socket and
            // returns 1.
            throw e;
        }
        return nextState;
    }

    /**
     * 通知服务器点击反馈消息状态
     * @param resPacket
     */
    private void handleClickFeedback(ResponsePacket resPacket) {
        ClickFeedbackResponse clickFeedPacket = (ClickFeedbackResponse) resPacket;
        LogUtil.debug("ClickFeedBack received result : "
                + clickFeedPacket.getResult());

        // Result 0 drops the pending entry for this message id; result 1 drops it and sends the
        // stored message again through the task. Other results, and ids not in the map, change
        // nothing.
        if (clickFeedPacket.getResult() == 0) {

            if (pushTask.getClickFeedbackMap().containsKey(
                    clickFeedPacket.getMsgId())) {
                pushTask.getClickFeedbackMap().remove(
                        clickFeedPacket.getMsgId());
                LogUtil.debug("ClickFeedBack received result = 0 and remove msgid from hashMap. ");
            }
        } else if (clickFeedPacket.getResult() == 1) {

            if (pushTask.getClickFeedbackMap().containsKey(
                    clickFeedPacket.getMsgId())) {
                // The entry is read and removed from the map before the resend is issued.
                ClickFeedbackMessage msg = (ClickFeedbackMessage) pushTask.getClickFeedbackMap()
                        .get(clickFeedPacket.getMsgId());
                pushTask.getClickFeedbackMap().remove(
                        clickFeedPacket.getMsgId());
                pushTask.sendClickFeedback(msg);
            }
        }
    }

    /**
     * 将push返回包交给分发器处理
     * @param resPacket
     */
    private void handlePushResponse(ResponsePacket resPacket) {
        // Reached only for app id 1004, as checked in execute; the dispatcher's push-response
        // handler does the work.
        PushResponse pushResponsePacket = (PushResponse) resPacket;
        dispatcher.getPushResponseHandler().handle(pushResponsePacket);
    }

    /**
     * 数据处理并且保持连接状态
     */
    @Override
    public int execute() {
        // Starts at 1; only the disconnect branch and the catch blocks change it, since the loop
        // has no other exit.
        int nextStatus = 1;
        LogUtil.info("PushTask.DataState");

        // Only app id 1004 gets the channel broadcast on entry and, inside the loop, PushResponse
        // handling.
        if ("1004".equals(preferences.getAppid())) {
            // 通知客户端通道状态
            switchChannel();
        }

        try {
            {
                // Socket串连接接收数据包之后，写一条socket耗时的日志信息
                long socketDuration = preferences
                        .getSocketDuration();
                if (0 != socketDuration) {
                    reporter.reportDuration("DataState",
                            socketDuration, "ms");
                    preferences.resetSocketDuration();
                }

            }

            pushTask.onDataStateStart();
            long heartbeatInterval = pushTask.getHeartbeatInterval();
            // Alarm 2 fires one heartbeat interval from now on the elapsed-realtime clock, e.g. an
            // interval of 240000 ms fires four minutes after entry; alarm 5, armed by the previous
            // exit, is cancelled while the socket is up.
            long triggerTime = SystemClock.elapsedRealtime()
                    + heartbeatInterval;
            // 在服务退出且socket开启的情况下，使用alarm唤醒系统
            //重新设置闹钟时，删除原有鼎service处于启动状态时设置的闹钟
            serviceLogger.setAlarm(2, heartbeatInterval, triggerTime);
            serviceLogger.cancelAlarm(5);
            // nanoTime is monotonic; the finally block subtracts this start and divides by
            // 1,000,000 to get milliseconds.
            pushTask.setSocketStartTime(System.nanoTime());

            while (true) {
                // 循环读取socket数据并处理
                LogUtil.info("循环读取长连接数据并进行解析");

                // read blocks until a packet arrives; the loop ends only through the disconnect
                // branch or an exception.
                Packet receivedData = pushTask.getConnection().read();
                ResponsePacket resPacket = BinMessageParser
                        .parse(receivedData);
                LogUtil.info("接收到數據包::" + resPacket);
                // 此处记录了所有接收到的服务器的Push数据包
                String record = "weibo://"
                        + pushTask.getHost() + "/"
                        + receivedData.getCommand();
                LogUtil.info("记录push数据-->"+record);
                recorder
                        .record(record);
                // Types are checked in this order; a packet matching none, or a PushResponse for
                // another app id, is recorded and then ignored.
                if (resPacket instanceof HeartBeatPacket) { // 心跳服务
                    LogUtil.verbose("PushTask.DataState.receiveHeartBeat");
                    handleHeartBeat(resPacket);
                    continue;
                }

                if (resPacket instanceof NotifyPacket) {
                    sendAck(resPacket);
                    continue;
                }

                if (resPacket instanceof DisconnectPacket) {
                    LogUtil.info("接收离线包！");
                    // The disconnect handler has already slept, closed the socket and set the next
                    // state before the loop breaks.
                    nextStatus = handleDisconnect(resPacket);
                    break;
                }
                if (resPacket instanceof ClickFeedbackResponse) {
                    handleClickFeedback(resPacket);
                    continue;
                }

                if (resPacket instanceof ControlPacket) {
                    handleControl(resPacket);
                    continue;
                }
                // 获取登记接口的返回值
                if (resPacket instanceof PushResponse
                        && "1004".equals(preferences.getAppid())) {
                    handlePushResponse(resPacket);
                    continue;
                }
            }

        } catch (InterruptedException e) {
            LogUtil.error(DataState.class.getName() + "request interrupted", e);
            closeSocket();
            reporter.reportException(e);
            pushTask.setState(pushTask.getConnectionState());
            nextStatus = 1;
        } catch (PushParseException e) {
            // A parse error leaves the task's state unchanged and returns 80; the socket is still
            // closed by the finally block.
            LogUtil.error("DataState: msg purse Error", e);
            reporter.reportException(e);
            nextStatus = 80;
        } catch (IOException e) {
            LogUtil.error("DataState IOExcption : ", e);
            closeSocket();
            LogUtil.error("DataState IOExcption : ", e);
            reporter.reportException(e);
            pushTask.setState(pushTask.getConnectionState());
            // I/O and data errors both close the socket, reset the task to the connection state
            // and return 48.
            nextStatus = 48;
        } catch (DataException e) {
            closeSocket();
            LogUtil.error("DataState PushExcption : ", e);
            reporter.reportException(e);
            pushTask.setState(pushTask.getConnectionState());
            nextStatus = 48;
        } finally {
            // Runs on every exit: the heartbeat alarm is cancelled, the task is told the data
            // state ended, and the socket is closed even when a handler already closed it.
            serviceLogger.cancelAlarm(2);
            pushTask.onDataStateEnd();
            closeSocket();

            // Alarm 5 is armed for 10 * 60 * 1000 = 600000 ms, ten minutes of elapsed realtime
            // after the socket closes; the next execute cancels it.
            long triggerTime = SystemClock.elapsedRealtime() + (10 * 60 * 1000L);
            serviceLogger
                    .setAlarm(5, 10 * 60 * 1000L,
                            triggerTime);
            // 在socket关闭之后，写一条socket耗时的日志信息
            long socketDuration = (System.nanoTime() - pushTask
                    .getSocketStartTime()) / 1000000;
            // For example, a session of 2.5e9 ns is stored as 2500 ms and reported at the start of
            // the next execute.
            preferences.setSocketDuration(socketDuration);
            LogUtil.info("socket offline, duration= " + socketDuration
                    + "ms");
        }
        return nextStatus;
    }
}
