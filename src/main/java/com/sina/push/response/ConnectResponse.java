package com.sina.push.response;

import com.sina.push.net.socket.Packet;

/**
 * Reply of the connection server: the gateway to log in to, and the ids it assigned to this
 * device (aid, gdid; empty when none).
 */
public class ConnectResponse extends ResponsePacket {

    private final String host;
    private final int port;
    private final String aid;
    private final String gdid;

    public ConnectResponse(String host, int port, String aid, String gdid) {
        super(Packet.CMD_CONNECT_RESPONSE);
        this.host = host;
        this.port = port;
        this.aid = aid;
        this.gdid = gdid;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getAid() {
        return aid;
    }

    public String getGdid() {
        return gdid;
    }

    @Override
    public String toString() {
        return "ConnectResponse [host=" + host + ", port=" + port + ", aid=" + aid + ", gdid=" + gdid + "]";
    }
}
