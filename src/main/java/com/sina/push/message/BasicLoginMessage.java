/*
 * Builds the CMD_LOGIN packet from gateway id, app id, aid and flag in that fixed order;
 * subclasses reuse writer() to append their own fields after these.
 */
package com.sina.push.message;

import com.sina.push.net.socket.Packet;

/**
 * Login on the gateway connection. MessageLogin adds the app version and the network status.
 */
public class BasicLoginMessage {

    protected final String gwid;
    protected final int appId;
    protected final String aid;
    protected final int flag;

    public BasicLoginMessage(String gwid, int appId, String aid, int flag) {
        this.gwid = gwid;
        this.appId = appId;
        this.aid = aid;
        this.flag = flag;
    }

    /**
     * Returns an open Writer so a subclass can append fields before toPacket; the order of these
     * four puts is the body layout.
     */
    protected Packet.Writer writer() {
        return new Packet.Writer(Packet.CMD_LOGIN).putString(gwid).putInt(appId).putString(aid)
                .putInt(flag);
    }

    public Packet toPacket() {
        return writer().toPacket();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [gwid=" + gwid + ", appId=" + appId + ", aid=" + aid
                + ", flag=" + flag + "]";
    }
}
