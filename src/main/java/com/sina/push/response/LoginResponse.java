/*
 * Carries the single int result of a login reply, read by BinMessageParser and tagged with the
 * login response command.
 */
package com.sina.push.response;

import com.sina.push.net.socket.Packet;

/**
 * Reply to a login; result 0 means logged in.
 */
public class LoginResponse extends ResponsePacket {

    private final int result;

    public LoginResponse(int result) {
        super(Packet.CMD_LOGIN_RESPONSE);
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "LoginResponse [result=" + result + "]";
    }
}
