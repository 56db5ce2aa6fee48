// Local stand-in for the Sina push gateway (connection server and gateway in one), which can't be
// had: plain Java, listens on 127.0.0.1 and speaks the push client's own framing
// (com.sina.push.net.socket.Packet: 4-byte length, command byte, body of UTF/int/long fields).
package com.sina.push.gateway;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A connect request (command 1) is answered with this gateway's own address and the device's aid
 * and gdid (assigned once per gateway id, "gwid") and closed. A login (3) is answered with result
 * 0 and the socket stays open as a session: heartbeats (5) are answered with the heartbeat
 * interval, acks (7) and click feedbacks (9, answered with result 0) are recorded. push() sends a
 * notify packet (6) to every session; disconnect() and control() send commands 8 and 11.
 */
public class PushGateway {

    static final int CMD_CONNECT = 1, CMD_CONNECT_RESPONSE = 2, CMD_LOGIN = 3,
            CMD_LOGIN_RESPONSE = 4, CMD_HEARTBEAT = 5, CMD_NOTIFY = 6, CMD_ACK = 7,
            CMD_DISCONNECT = 8, CMD_CLICK_FEEDBACK = 9, CMD_CLICK_FEEDBACK_RESPONSE = 10,
            CMD_CONTROL = 11, CMD_USER_EVENT = 12, CMD_UPLOAD_DATA = 14, CMD_BUSINESS_DATA = 15;

    private final ServerSocket server;
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    /**
     * Assigned aids and gdids live only in these maps, so a restarted gateway may hand a device
     * different ids.
     */
    private final Map<String, String> gdids = new ConcurrentHashMap<String, String>();
    private final Map<String, String> aids = new ConcurrentHashMap<String, String>();
    private final List<String> acked = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicLong nextMsgId = new AtomicLong(1000);
    private final AtomicLong heartbeats = new AtomicLong();
    private final AtomicLong connects = new AtomicLong();
    private volatile int heartbeatInterval = 270;
    private volatile boolean running = true;

    /** Binds 127.0.0.1:port (0 = a free port). */
    public PushGateway(int port) throws IOException {
        // Binding to loopback lets only processes on the same host connect, with up to 50
        // connections waiting to be accepted.
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public PushGateway start() {
        Thread acceptor = new Thread("PushGateway-accept") {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket socket = server.accept();
                        new Thread("PushGateway-conn") {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }.start();
                    } catch (IOException e) {
                        if (running) {
                            log("accept failed: " + e);
                        }
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + getPort());
        return this;
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // closed
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    /** Heartbeat interval in seconds told to clients in heartbeat answers. */
    public void setHeartbeatInterval(int seconds) {
        heartbeatInterval = seconds;
    }

    public int sessionCount() {
        return sessions.size();
    }

    public long connectCount() {
        return connects.get();
    }

    public long heartbeatCount() {
        return heartbeats.get();
    }

    /** gdid per gateway id. */
    public Map<String, String> getGdids() {
        return gdids;
    }

    public List<String> getAckedMsgIds() {
        return acked;
    }

    public List<String> getClickedMsgIds() {
        return clicks;
    }

    /** Waits until at least count sessions are logged in; false on timeout. */
    public boolean awaitSessions(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (sessions.size() < count) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /**
     * Sends payload (the push's source JSON, e.g. {"extra":{"title":..,"content":..,"s":..}}) to
     * every session; returns its message id.
     */
    public long push(String payload, boolean ack) {
        // Message ids start at 1001, because incrementAndGet runs before the first use.
        long msgId = nextMsgId.incrementAndGet();
        broadcast(new Frame(CMD_NOTIFY).putLong(msgId).putInt(ack ? 1 : 0).putString(payload));
        return msgId;
    }

    /** Asks every session to close after closeWait s and come back after reconnectWait s (-1: not). */
    public void disconnect(int reason, int closeWait, int reconnectWait) {
        broadcast(new Frame(CMD_DISCONNECT).putInt(reason).putInt(closeWait).putInt(reconnectWait));
    }

    public void control(int type, int value) {
        broadcast(new Frame(CMD_CONTROL).putInt(type).putInt(value));
    }

    private void broadcast(Frame frame) {
        for (Session s : sessions) {
            try {
                s.send(frame);
            } catch (IOException e) {
                log("send failed, dropping session: " + e);
                s.close();
            }
        }
    }

    private void serve(Socket socket) {
        Session session = new Session(socket);
        try {
            Packet first = session.read();
            if (first.command == CMD_CONNECT) {
                connects.incrementAndGet();
                DataInputStream r = first.body();
                String aid = r.readUTF();
                String gwid = r.readUTF();
                String ua = r.readUTF();
                int appId = r.readInt();
                // A device without an aid gets one here; it then comes back with it, so the
                // device (its gwid, else its aid) keeps its gdid across connects.
                String newAid = aid.isEmpty() ? "aid" + (aids.size() + 1) + Integer.toHexString(ua.hashCode() & 0xffff) : aid;
                aids.put(newAid, ua);
                String device = gwid.isEmpty() ? newAid : gwid;
                String gdid = gdids.get(device);
                if (gdid == null) {
                    gdid = "gd" + Integer.toHexString((device + appId).hashCode() & 0x7fffffff)
                            + Long.toString(gdids.size() + 1);
                    gdids.put(device, gdid);
                }
                log("connect gwid=" + gwid + " app=" + appId + " -> gdid=" + gdid);
                session.send(new Frame(CMD_CONNECT_RESPONSE).putString("127.0.0.1").putInt(getPort())
                        .putString(newAid).putString(gdid));
                session.close();
                return;
            }
            if (first.command != CMD_LOGIN) {
                log("unexpected first command " + first.command);
                session.close();
                return;
            }
            DataInputStream login = first.body();
            String gwid = login.readUTF();
            int appId = login.readInt();
            log("login gwid=" + gwid + " app=" + appId);
            // Every login is answered with result 0; gwid and appId are only logged and are never
            // checked against earlier connects.
            session.send(new Frame(CMD_LOGIN_RESPONSE).putInt(0));
            sessions.add(session);
            // stop() clears running and closes the sockets, so the blocked read throws and the
            // loop ends.
            while (running) {
                Packet p = session.read();
                DataInputStream r = p.body();
                switch (p.command) {
                    case CMD_HEARTBEAT:
                        heartbeats.incrementAndGet();
                        session.send(new Frame(CMD_HEARTBEAT).putInt(heartbeatInterval));
                        break;
                    case CMD_ACK:
                        acked.add(r.readUTF());
                        break;
                    case CMD_CLICK_FEEDBACK: {
                        String msgId = r.readUTF();
                        clicks.add(msgId);
                        session.send(new Frame(CMD_CLICK_FEEDBACK_RESPONSE).putString(msgId).putInt(0));
                        break;
                    }
                    case CMD_USER_EVENT:
                        log("user event type=" + r.readInt() + " value=" + r.readInt() + " result=" + r.readInt());
                        break;
                    default:
                        log("command " + p.command + " (" + p.data.length + " bytes)");
                        break;
                }
            }
        } catch (IOException e) {
            // client closed
        } finally {
            // Removing here drops the session from broadcasts however serve ends. For connect-only
            // sockets, which were never added, the remove does nothing.
            sessions.remove(session);
            session.close();
        }
    }

    private static void log(String msg) {
        System.out.println("[pushgateway] " + msg);
    }

    /** A received packet. */
    private static final class Packet {
        final int command;
        final byte[] data;

        Packet(int command, byte[] data) {
            this.command = command;
            this.data = data;
        }

        DataInputStream body() {
            return new DataInputStream(new ByteArrayInputStream(data));
        }
    }

    /** A packet being written. */
    private static final class Frame {
        final int command;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Frame(int command) {
            this.command = command;
        }

        Frame putInt(int v) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Frame putLong(long v) {
            try {
                out.writeLong(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Frame putString(String v) {
            try {
                out.writeUTF(v == null ? "" : v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }
    }

    private static final class Session {
        final Socket socket;
        DataInputStream in;
        DataOutputStream out;

        Session(Socket socket) {
            this.socket = socket;
            try {
                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                close();
            }
        }

        Packet read() throws IOException {
            int length = in.readInt();
            if (length < 1 || length > 1024 * 1024) {
                throw new IOException("bad frame length " + length);
            }
            int command = in.readUnsignedByte();
            byte[] data = new byte[length - 1];
            in.readFully(data);
            return new Packet(command, data);
        }

        synchronized void send(Frame frame) throws IOException {
            byte[] body = frame.bytes.toByteArray();
            out.writeInt(body.length + 1);
            out.writeByte(frame.command);
            out.write(body);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /**
     * Runs alone: port from the first argument (default 4828). Lines on stdin:
     * "push &lt;json&gt;", "disconnect &lt;reason&gt; &lt;closeWait&gt; &lt;reconnectWait&gt;",
     * "control &lt;type&gt; &lt;value&gt;", "hb &lt;seconds&gt;", "quit".
     */
    public static void main(String[] args) throws Exception {
        PushGateway gateway = new PushGateway(args.length > 0 ? Integer.parseInt(args[0]) : 4828).start();
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] parts = line.trim().split(" ", 2);
            if ("push".equals(parts[0]) && parts.length > 1) {
                log("pushed msgId " + gateway.push(parts[1], true) + " to " + gateway.sessionCount());
            } else if ("disconnect".equals(parts[0]) && parts.length > 1) {
                String[] n = parts[1].split(" ");
                gateway.disconnect(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]));
            } else if ("control".equals(parts[0]) && parts.length > 1) {
                String[] n = parts[1].split(" ");
                gateway.control(Integer.parseInt(n[0]), Integer.parseInt(n[1]));
            } else if ("hb".equals(parts[0]) && parts.length > 1) {
                gateway.setHeartbeatInterval(Integer.parseInt(parts[1].trim()));
            } else if ("quit".equals(parts[0])) {
                break;
            }
        }
        gateway.stop();
    }
}
