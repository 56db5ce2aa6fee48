package com.sina.push.response;

/**
 * Base type of every packet the push server sends; BinMessageParser builds the subtypes.
 */
public abstract class ResponsePacket {

    private final int command;

    protected ResponsePacket(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
