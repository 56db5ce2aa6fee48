package com.sina.push.message;

import com.sina.push.net.socket.Packet;

/**
 * Tells the server that a pushed notification was clicked. Kept by PushTask under its message
 * id until the server's ClickFeedbackResponse says it arrived.
 */
public class ClickFeedbackMessage {

    private final String msgId;
    private final String aid;

    public ClickFeedbackMessage(String msgId, String aid) {
        this.msgId = msgId;
        this.aid = aid;
    }

    public String getMsgId() {
        return msgId;
    }

    public Packet toPacket() {
        return new Packet.Writer(Packet.CMD_CLICK_FEEDBACK).putString(msgId).putString(aid)
                .toPacket();
    }

    @Override
    public String toString() {
        return "ClickFeedbackMessage [msgId=" + msgId + ", aid=" + aid + "]";
    }
}
