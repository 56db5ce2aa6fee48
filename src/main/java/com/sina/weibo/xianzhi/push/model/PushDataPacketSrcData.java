/*
 * JSON wrapper whose extra field receives the PushData parsed from an incoming SDK packet.
 */
package com.sina.weibo.xianzhi.push.model;

public class PushDataPacketSrcData {

    /**
     * 可以认为是一个序列化model
     */
    private PushData extra ;

    public void setExtra(PushData extra) {
        this.extra = extra;
    }

    public PushData getExtra() {
        return extra;
    }
}
