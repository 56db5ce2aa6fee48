/*
 * Handshake step of the push task's state machine: execute opens a short-lived socket to the first
 * reachable gateway host, sends one connect message built from stored preferences, and hands the
 * parsed reply to the task. The socket lives only in a local variable and is closed as soon as the
 * reply is read. It is never stored on the task, unlike the login step, which sets the connection
 * that the data step reads from. The returned int and the state set on the task tell the caller
 * what runs next; for a recognised connect reply, both are decided by the task's
 * handleConnectResponse.
 */
package com.sina.push.task.state;

import com.sina.push.exception.DataException;
import com.sina.push.exception.PushParseException;
import com.sina.push.message.ConnectMessage;
import com.sina.push.net.socket.Packet;
import com.sina.push.net.socket.SocketConnection;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.response.ConnectResponse;
import com.sina.push.response.ResponsePacket;
import com.sina.push.task.PushTask;
import com.sina.push.utils.EnvUtil;
import com.sina.push.utils.LogReporter;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

import java.io.IOException;
import java.util.Arrays;

/**
 * <ul>
 * 连接push服务器状态
 * <li>与PUSH SERVER服务器建立连接。</li>
 * <li>发送连接数据</li>
 * </ul>
 *
 * @see TaskState
 */
public class ConnectionState implements TaskState {

    /** 候选host的数量 */
    private int hostCount;
    /** 连接的目标host */
    private String[] hosts;
    /** 连到目标port */
    private int port;

    private LogReporter reporter;

    private PreferenceUtil preferences;
    private PushTask pushTask;

    public ConnectionState(PushTask task) {
        // Candidate hosts are tried in array order by execute; the three entries here are
        // identical, so a retry reaches the same name again.
        hosts = new String[] { "gateway.push.example",
                "gateway.push.example", "gateway.push.example" };
        port = 4828;
        this.pushTask = task;
        this.preferences = pushTask.getPreferences();
        this.reporter = pushTask.getReporter();
        // hostCount is fixed here from the constructor's array and is not recomputed when execute
        // swaps in the test hosts; the test array also has three entries, so the loop bound still
        // matches.
        hostCount = hosts.length;
    }

    /**
     * 关闭连接方法
     *
     * @param connection
     */
    private void closeConnection(SocketConnection connection) {
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public int execute() {
        LogUtil.info("PushTask.ConnectionState");
        // In the test environment the host list is replaced in the field itself by the test
        // gateway of the push preferences (default 203.0.113.10:4828).
        if (EnvUtil.isTestEnvironment(pushTask.getService())) {
            String testHost = EnvUtil.getTestHost(pushTask.getService(), "203.0.113.10");
            hosts = new String[] { testHost, testHost, testHost };
            port = EnvUtil.getTestPort(pushTask.getService(), 4828);
        }
        LogUtil.info("mConnDNS:" + Arrays.toString(hosts));
        LogUtil.info("mConnPort:" + port);
        SocketConnection connection = null;

        // Tries each host in turn and stops at the first socket that opens; an IOException or
        // DataException on any host but the last is only logged, so with three hosts up to two
        // failures are tolerated.
        for (int i = 0; i < hostCount; i++) {
            try {
                String host = hosts[i];
                connection = new SocketConnection(host, port, pushTask.getService(),
                        PushTask.getConnectionConfig());
                break;
            } catch (IOException e) {
                LogUtil.error("Conn IOException:" + e.getMessage());
                // 最后一次建立连接失败
                if (i >= hostCount - 1) {
                    LogUtil.error("ConnectionState: io Error", e);
                    reporter.reportException(e);
                    // When the last host fails, the method returns 48 without changing the task's
                    // state, and no connect message is sent.
                    return 48;
                }
            } catch (DataException e) {
                LogUtil.error("Conn IOException:" + e.getMessage());
                if (i >= hostCount - 1) {
                    reporter.reportException(e);
                    LogUtil.error("ConnectionState: Data Error", e);
                    return 48;
                }
            }
        }

        int nextState;
        try {
            String gateWay_ID = preferences.getGateWay_ID();
            String appId = preferences.getAppid();
            // The stored app id is parsed as a decimal int, e.g. "1004" becomes 1004; the last two
            // arguments are passed as an empty string and 0.
            ConnectMessage connectMessage = new ConnectMessage(
                    preferences.getAid(), gateWay_ID,
                    preferences.getClient_ua(), Integer.parseInt(appId),
                    preferences.getGsid(), preferences.getUid(),
                    "", 0);
            Packet reqPacket = connectMessage.toPacket();
            LogUtil.info("发送连接信息::" + connectMessage);
            // The reply packet is fully received before the socket is closed on the next line, so
            // parsing below needs no open connection.
            Packet response = connection.sendAndReceive(reqPacket);
            closeConnection(connection);
            ResponsePacket resPacket = BinMessageParser.parse(response);
            LogUtil.info("接收到连接信息::" + resPacket);
            // Only a ConnectResponse advances the handshake; the task then decides both the next
            // state and the return value.
            if (resPacket instanceof ConnectResponse) {
                nextState = pushTask.handleConnectResponse((ConnectResponse) resPacket);
            } else {
                closeConnection(connection);
                // Any other packet type sends the task back to this same connection state and
                // returns 49.
                pushTask.setState(pushTask.getConnectionState());
                nextState = 49;
            }
        } catch (PushParseException e) {
            // Parse, I/O and data errors all take the same path: close the socket, report the
            // exception, reset the task to the connection state and return 48.
            closeConnection(connection);
            LogUtil.error("ConnetionState: msg purse Error", e);
            reporter.reportException(e);
            pushTask.setState(pushTask.getConnectionState());
            nextState = 48;
        } catch (IOException e) {
            closeConnection(connection);
            LogUtil.error("CoonnetionState: io Error:", e);
            reporter.reportException(e);
            pushTask.setState(pushTask.getConnectionState());
            nextState = 48;
        } catch (DataException e) {
            closeConnection(connection);
            LogUtil.error("ConnetionState: Data Error:", e);
            reporter.reportException(e);
            pushTask.setState(pushTask.getConnectionState());
            nextState = 48;
        }
        return nextState;
    }
}
