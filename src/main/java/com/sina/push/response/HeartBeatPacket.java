package com.sina.push.response;

import com.sina.push.net.socket.Packet;

/**
 * Server heartbeat; interval is the heartbeat interval the server asks for, in seconds (0 keeps
 * the current one).
 */
public class HeartBeatPacket extends ResponsePacket {

    private final int interval;

    public HeartBeatPacket(int interval) {
        super(Packet.CMD_HEARTBEAT);
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return "HeartBeatPacket [interval=" + interval + "]";
    }
}
