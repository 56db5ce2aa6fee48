package com.sina.push.message;

import com.sina.push.net.socket.Packet;

/**
 * Bytes the app hands to the server: upload data (608) or business data (613).
 */
public class DataMessage {

    private final int command;
    private final byte[] data;

    public DataMessage(int command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    public Packet toPacket() {
        return new Packet.Writer(command).putBytes(data).toPacket();
    }

    @Override
    public String toString() {
        return "DataMessage [command=" + command + ", length=" + (data == null ? 0 : data.length) + "]";
    }
}
