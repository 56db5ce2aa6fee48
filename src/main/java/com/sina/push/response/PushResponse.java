package com.sina.push.response;

import com.sina.push.net.socket.Packet;

/**
 * Result of a registration sent over the connection: a JSON text read by ResponseParser.
 */
public class PushResponse extends ResponsePacket {

    private final String data;

    public PushResponse(String data) {
        super(Packet.CMD_PUSH_RESPONSE);
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PushResponse [data=" + data + "]";
    }
}
