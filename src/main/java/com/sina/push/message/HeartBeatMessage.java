package com.sina.push.message;

import com.sina.push.net.socket.Packet;

/**
 * Client heartbeat on the gateway connection; the server answers with a HeartBeatPacket.
 */
public class HeartBeatMessage {

    public Packet toPacket() {
        return new Packet.Writer(Packet.CMD_HEARTBEAT).toPacket();
    }

    @Override
    public String toString() {
        return "HeartBeatMessage";
    }
}
