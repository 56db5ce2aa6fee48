/*
 * Holds the server's reply to a click feedback: the message id and result that BinMessageParser
 * reads in that order, tagged with the click feedback response command.
 */
package com.sina.push.response;

import com.sina.push.net.socket.Packet;

/**
 * Server's answer to a click feedback: result 0 received, 1 send again.
 */
public class ClickFeedbackResponse extends ResponsePacket {

    private final String msgId;
    private final int result;

    public ClickFeedbackResponse(String msgId, int result) {
        super(Packet.CMD_CLICK_FEEDBACK_RESPONSE);
        this.msgId = msgId;
        this.result = result;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ClickFeedbackResponse [msgId=" + msgId + ", result=" + result + "]";
    }
}
