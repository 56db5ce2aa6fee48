/*
 * Login step of the push task: execute opens a socket to the host and port held by the task,
 * stores it as the task's connection, sends one login message and reads the reply. A login result
 * of 0 keeps that socket open and moves the task to the data state, which reads from the same
 * connection. Any other result or error closes it and sends the task back to the connection state.
 * The return value is 0 on success and a nonzero code otherwise.
 */
package com.sina.push.task.state;

import com.sina.push.exception.DataException;
import com.sina.push.exception.PushParseException;
import com.sina.push.message.BasicLoginMessage;
import com.sina.push.message.MessageLogin;
import com.sina.push.net.socket.Packet;
import com.sina.push.net.socket.SocketConnection;
import com.sina.push.net.util.NetworkInfoUtil;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.response.LoginResponse;
import com.sina.push.response.ResponsePacket;
import com.sina.push.task.PushTask;
import com.sina.push.utils.EnvUtil;
import com.sina.push.utils.LogReporter;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * <ul>
 * 发送登录信息
 * <li>登录Push服务器</li>
 * </ul>
 *
 * @see TaskState
 */
public class LoginState implements TaskState {
    private PushTask pushTask;
    private PreferenceUtil preferences;
    private LogReporter reporter;

    public LoginState(PushTask task) {
        this.pushTask = task;
        this.preferences = pushTask.getPreferences();
        this.reporter = pushTask.getReporter();
    }

    /**
     * 关闭连接的方法
     */
    private void closeSocket() {
        if (pushTask.getConnection() != null) {
            pushTask.getConnection().close();
        }
    }

    /**
     * 登录状态执行
     */
    @Override
    public int execute() {
        LogUtil.info("PushTask.LoginState");
        int nextStatus;

        try {
            // The new socket replaces the task's connection before anything is sent, so
            // closeSocket on each failure path closes this one.
            pushTask.setConnection(new SocketConnection(
                    pushTask.getHost(), pushTask.getPort(),
                    pushTask.getService(), PushTask.getConnectionConfig()));

            String gateWay_ID = preferences.getGateWay_ID();
            String version_name = preferences.getVersion();
            int net_status = NetworkInfoUtil.getNetStatus(pushTask
                    .getService());
            LogUtil.info("net_status:" + net_status);
            BasicLoginMessage loginMessage = null;
            // The test environment sends the basic login message; otherwise MessageLogin, a
            // subtype, also carries the version name and network status.
            if (EnvUtil.isTestEnvironment(pushTask.getService())) {
                loginMessage = new BasicLoginMessage(
                        gateWay_ID, Integer.parseInt(preferences.getAppid()),
                        preferences.getAid(), 0);
            } else {
                loginMessage = new MessageLogin(
                        gateWay_ID, Integer.parseInt(preferences.getAppid()),
                        preferences.getAid(), 0, version_name, net_status);
            }
            LogUtil.info("發出登錄消息::" + loginMessage);
            Packet reqPacket = loginMessage.toPacket();
            Packet response = pushTask.getConnection().sendAndReceive(reqPacket);
            ResponsePacket resPacket = BinMessageParser.parse(response);

            LogUtil.debug("接收登錄消息::" + response);
            LoginResponse login = (LoginResponse) resPacket;
            // Result 0 returns 0 with the socket left open for the data state; any other result
            // closes it and returns 33.
            if (login.getResult() == 0) {
                pushTask.setState(pushTask.getDataState());
                nextStatus = 0;
            } else {
                closeSocket();
                pushTask.setState(pushTask.getConnectionState());
                nextStatus = 33;
            }
        } catch (UnknownHostException e) {
            // UnknownHostException must be caught before its superclass IOException, or this catch
            // would not compile as reachable; it returns 49 rather than 48.
            closeSocket();
            reporter.reportException(e);
            pushTask.setState(pushTask.getConnectionState());
            nextStatus = 49;
        } catch (PushParseException e) {
            closeSocket();
            LogUtil.error("LoginState: msg purse Error", e);
            reporter.reportException(e);
            pushTask.setState(pushTask.getConnectionState());
            nextStatus = 48;
        } catch (IOException e) {
            closeSocket();
            LogUtil.error("LoginState: io Error", e);
            // Unlike the other branches, an I/O error is reported as a message string rather than
            // through reportException.
            pushTask.getReporter().reportMessage(LoginState.class.getName() + " request " + e);
            pushTask.setState(pushTask.getConnectionState());
            nextStatus = 48;
        } catch (DataException e) {
            closeSocket();
            LogUtil.error("LoginState: Data Error", e);
            reporter.reportException(e);
            pushTask.setState(pushTask.getConnectionState());
            nextStatus = 48;
        }
        return nextStatus;
    }
}
