package com.sina.push.message;

import com.sina.push.net.socket.Packet;

/**
 * First message to the connection server: who this device is. The reply (ConnectResponse) names
 * the gateway to log in to.
 */
public class ConnectMessage {

    private final String aid;
    private final String gwid;
    private final String clientUa;
    private final int appId;
    private final String gsid;
    private final long uid;
    private final String extra;
    private final int flag;

    public ConnectMessage(String aid, String gwid, String clientUa, int appId, String gsid,
            long uid, String extra, int flag) {
        this.aid = aid;
        this.gwid = gwid;
        this.clientUa = clientUa;
        this.appId = appId;
        this.gsid = gsid;
        this.uid = uid;
        this.extra = extra;
        this.flag = flag;
    }

    public Packet toPacket() {
        return new Packet.Writer(Packet.CMD_CONNECT).putString(aid).putString(gwid)
                .putString(clientUa).putInt(appId).putString(gsid).putLong(uid)
                .putString(extra).putInt(flag).toPacket();
    }

    @Override
    public String toString() {
        // gsid is a session secret and is not logged.
        return "ConnectMessage [aid=" + aid + ", gwid=" + gwid + ", ua=" + clientUa + ", appId="
                + appId + ", uid=" + uid + "]";
    }
}
