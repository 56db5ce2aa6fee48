/*
 * Builds the CMD_USER_EVENT packet with three ints in the order type, value, result, each four
 * bytes big-endian, giving a 12-byte body.
 */
package com.sina.push.message;

import com.sina.push.net.socket.Packet;

/**
 * Answers a ControlPacket with its type, value and the result code (0 applied, 1 not).
 */
public class UserEventMessage {

    private final int type;
    private final int value;
    private final int result;

    public UserEventMessage(int type, int value, int result) {
        this.type = type;
        this.value = value;
        this.result = result;
    }

    public Packet toPacket() {
        // The puts run in body order; reordering them changes what the body means.
        return new Packet.Writer(Packet.CMD_USER_EVENT).putInt(type).putInt(value).putInt(result)
                .toPacket();
    }

    @Override
    public String toString() {
        return "UserEventMessage [type=" + type + ", value=" + value + ", result=" + result + "]";
    }
}
