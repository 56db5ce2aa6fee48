/*
 * Holds one pushed message as BinMessageParser reads it: a long id, an ack flag and the payload
 * text. SinaPushService.handleNotify turns the id into a decimal string and uses the payload as
 * the source JSON of the PushDataPacket it broadcasts to the app.
 */
package com.sina.push.response;

import com.sina.push.net.socket.Packet;

/**
 * One pushed message. payload is the message's source JSON; ackFlag 1 asks for an AckMessage.
 */
public class NotifyPacket extends ResponsePacket {

    private final long msgId;
    private final int ackFlag;
    private final String payload;

    public NotifyPacket(long msgId, int ackFlag, String payload) {
        super(Packet.CMD_NOTIFY);
        this.msgId = msgId;
        this.ackFlag = ackFlag;
        this.payload = payload;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getAckFlag() {
        return ackFlag;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "NotifyPacket [msgId=" + msgId + ", ackFlag=" + ackFlag + ", payload=" + payload + "]";
    }
}
