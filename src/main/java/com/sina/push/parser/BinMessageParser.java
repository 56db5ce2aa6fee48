/*
 * Maps a received packet to a typed ResponsePacket by switching on its command and reading the
 * body fields in sequence through Packet.Reader. Each read advances the reader, so the argument
 * order of every constructor call is the field order on the wire. A null packet, an unknown
 * command, or an IOException from the reader all become a PushParseException.
 */
package com.sina.push.parser;

import com.sina.push.exception.PushParseException;
import com.sina.push.net.socket.Packet;
import com.sina.push.response.ClickFeedbackResponse;
import com.sina.push.response.ConnectResponse;
import com.sina.push.response.ControlPacket;
import com.sina.push.response.DisconnectPacket;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.response.LoginResponse;
import com.sina.push.response.NotifyPacket;
import com.sina.push.response.PushResponse;
import com.sina.push.response.ResponsePacket;

import java.io.IOException;

/**
 * Turns a received packet into its response type by its command.
 */
public final class BinMessageParser {

    private BinMessageParser() {
    }

    public static ResponsePacket parse(Packet packet) throws PushParseException {
        if (packet == null) {
            throw new PushParseException("no packet");
        }
        Packet.Reader r = new Packet.Reader(packet);
        try {
            switch (packet.getCommand()) {
                case Packet.CMD_CONNECT_RESPONSE:
                    // Java evaluates arguments from left to right, so the fields are read as host,
                    // port, aid and then gdid.
                    return new ConnectResponse(r.getString(), r.getInt(), r.getString(), r.getString());
                case Packet.CMD_LOGIN_RESPONSE:
                    return new LoginResponse(r.getInt());
                case Packet.CMD_HEARTBEAT:
                    // The interval is optional: a body shorter than 4 bytes, for example an empty
                    // heartbeat, yields HeartBeatPacket(0) without reading.
                    return new HeartBeatPacket(packet.getBody().length >= 4 ? r.getInt() : 0);
                case Packet.CMD_NOTIFY:
                    // The fields are read as message id, ack flag and payload text.
                    return new NotifyPacket(r.getLong(), r.getInt(), r.getString());
                case Packet.CMD_DISCONNECT:
                    return new DisconnectPacket(r.getInt(), r.getInt(), r.getInt());
                case Packet.CMD_CLICK_FEEDBACK_RESPONSE:
                    return new ClickFeedbackResponse(r.getString(), r.getInt());
                case Packet.CMD_CONTROL:
                    return new ControlPacket(r.getInt(), r.getInt());
                case Packet.CMD_PUSH_RESPONSE:
                    return new PushResponse(r.getString());
                default:
                    // An unknown command throws an exception instead of returning null, so callers
                    // never get a null result.
                    throw new PushParseException("unknown command " + packet.getCommand());
            }
        } catch (IOException e) {
            // A body that ends before all of its fields are read surfaces here, with the packet's
            // text in the message.
            throw new PushParseException("truncated packet " + packet, e);
        }
    }
}
