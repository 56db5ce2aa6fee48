/*
 * Opens a TCP connection to a push server after checking the address and the network, then
 * exchanges length-prefixed frames on it. Each frame is a 4-byte big-endian length that counts the
 * command byte plus the body, then one command byte, then the body. send writes this layout and
 * read parses it back, rejecting lengths outside 1..MAX_FRAME_LENGTH. sendAndReceive chains the
 * two under a read timeout that is reset to zero (no limit) afterwards. close may run at any time,
 * including from the constructor when setup fails.
 */
package com.sina.push.net.socket;

import android.content.Context;
import android.text.TextUtils;

import com.sina.push.exception.DataException;
import com.sina.push.utils.DeviceInfoUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A TCP connection to a push server carrying framed packets (see Packet).
 */
public class SocketConnection {

    /** Largest frame accepted from the server. */
    private static final int MAX_FRAME_LENGTH = 1024 * 1024;

    /** Timeouts of a connection, in milliseconds. */
    public static class Config {
        public final int connectTimeout;
        public final int replyTimeout;

        public Config(int connectTimeout, int replyTimeout) {
            this.connectTimeout = connectTimeout;
            this.replyTimeout = replyTimeout;
        }
    }

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private final Config config;

    public SocketConnection(String host, int port, Context context, Config config)
            throws IOException, DataException {
        // A null or empty host, or a port outside 1..65535, is rejected as a DataException before
        // any network work is done.
        if (TextUtils.isEmpty(host) || port <= 0 || port > 65535) {
            throw new DataException("bad address " + host + ":" + port);
        }
        // The network check comes before name resolution, so an offline device fails with an
        // IOException rather than waiting on a DNS lookup.
        if (DeviceInfoUtil.isNetworkUnavailable(context)) {
            throw new IOException("network unavailable");
        }
        this.config = config;
        // An unresolvable host throws UnknownHostException from the resolving constructor.
        InetSocketAddress address = new InetSocketAddress(java.net.InetAddress.getByName(host), port);
        socket = new Socket();
        try {
            // The connect timeout is in milliseconds, and 0 lets connect wait without limit.
            socket.connect(address, config.connectTimeout);
            socket.setKeepAlive(true);
            // Turns off Nagle batching, so each small frame is sent as soon as it is flushed.
            socket.setTcpNoDelay(true);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            // All fields are final and no object reaches the caller, so the socket must be
            // released here if connecting or opening the streams fails.
            close();
            throw e;
        }
    }

    /**
     * Sends the packet and waits at most the reply timeout for the next packet.
     */
    public Packet sendAndReceive(Packet packet) throws IOException, DataException {
        send(packet);
        // The timeout is set after send, so it bounds only the wait for the reply and not the
        // write.
        socket.setSoTimeout(config.replyTimeout);
        try {
            return read();
        } catch (SocketTimeoutException e) {
            throw new IOException("no reply in " + config.replyTimeout + " ms", e);
        } finally {
            // setSoTimeout on a closed socket throws, and in the finally block that exception
            // would replace the one being reported.
            if (!socket.isClosed()) {
                socket.setSoTimeout(0);
            }
        }
    }

    public synchronized void send(Packet packet) throws IOException {
        byte[] body = packet.getBody();
        // The length includes the command byte: a 3-byte body writes 4, making 8 bytes on the wire
        // in all.
        out.writeInt(body.length + 1);
        // Only the low 8 bits of the command are written.
        out.writeByte(packet.getCommand());
        out.write(body);
        out.flush();
    }

    /**
     * Blocks until a whole packet has arrived.
     */
    public Packet read() throws IOException, DataException {
        int length = in.readInt();
        // Zero or negative lengths are refused because every frame holds at least the command
        // byte.
        if (length < 1 || length > MAX_FRAME_LENGTH) {
            throw new DataException("bad frame length " + length);
        }
        // Read unsigned, so commands come back as 0..255.
        int command = in.readUnsignedByte();
        byte[] body = new byte[length - 1];
        // Blocks until the whole body has arrived, and throws EOFException if the stream ends
        // first.
        in.readFully(body);
        return new Packet(command, body);
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public boolean isClosed() {
        return socket.isClosed();
    }
}
