/*
 * Extends the basic login packet by appending the version name and the network status after the
 * four base fields, through the parent's writer.
 */
package com.sina.push.message;

import com.sina.push.net.socket.Packet;

/**
 * Login carrying the app version name and the network status after the basic fields.
 */
public class MessageLogin extends BasicLoginMessage {

    private final String versionName;
    private final int netStatus;

    public MessageLogin(String gwid, int appId, String aid, int flag, String versionName,
            int netStatus) {
        super(gwid, appId, aid, flag);
        this.versionName = versionName;
        this.netStatus = netStatus;
    }

    @Override
    public Packet toPacket() {
        // Calls writer() instead of super.toPacket() so the extra fields land in the same body
        // after flag.
        return writer().putString(versionName).putInt(netStatus).toPacket();
    }

    @Override
    public String toString() {
        return super.toString() + " [version=" + versionName + ", netStatus=" + netStatus + "]";
    }
}
