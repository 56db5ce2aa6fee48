package com.sina.push.response;

import com.sina.push.net.socket.Packet;

/**
 * Control command from the server (type 1: log flags and upload interval; above 100: for the app).
 */
public class ControlPacket extends ResponsePacket {

    private final int type;
    private final int value;

    public ControlPacket(int type, int value) {
        super(Packet.CMD_CONTROL);
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ControlPacket [type=" + type + ", value=" + value + "]";
    }
}
