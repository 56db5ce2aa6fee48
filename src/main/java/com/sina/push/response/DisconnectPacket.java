package com.sina.push.response;

import com.sina.push.net.socket.Packet;

/**
 * Server asks the client to close: wait closeWait seconds, close, then reconnect after
 * reconnectWait seconds (-1: do not reconnect on its own).
 */
public class DisconnectPacket extends ResponsePacket {

    private final int reason;
    private final int closeWait;
    private final int reconnectWait;

    public DisconnectPacket(int reason, int closeWait, int reconnectWait) {
        super(Packet.CMD_DISCONNECT);
        this.reason = reason;
        this.closeWait = closeWait;
        this.reconnectWait = reconnectWait;
    }

    public int getReason() {
        return reason;
    }

    public int getCloseWait() {
        return closeWait;
    }

    public int getReconnectWait() {
        return reconnectWait;
    }

    @Override
    public String toString() {
        return "DisconnectPacket [reason=" + reason + ", closeWait=" + closeWait
                + ", reconnectWait=" + reconnectWait + "]";
    }
}
