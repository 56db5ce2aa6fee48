/*
 * Builds the acknowledgement packet for a notification: command CMD_ACK with the message id, then
 * the aid, as strings; null fields go out as empty strings.
 */
package com.sina.push.message;

import com.sina.push.net.socket.Packet;

/**
 * Acknowledges a NotifyPacket that asked for it.
 */
public class AckMessage {

    private final String msgId;
    private final String aid;

    public AckMessage(String msgId, String aid) {
        this.msgId = msgId;
        this.aid = aid;
    }

    public Packet toPacket() {
        return new Packet.Writer(Packet.CMD_ACK).putString(msgId).putString(aid).toPacket();
    }

    @Override
    public String toString() {
        return "AckMessage [msgId=" + msgId + ", aid=" + aid + "]";
    }
}
