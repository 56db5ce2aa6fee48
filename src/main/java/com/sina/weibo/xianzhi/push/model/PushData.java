package com.sina.weibo.xianzhi.push.model;

import java.io.Serializable;

/**
 * One push as the app shows it, read from the "extra" of a Sina push or from a Xiaomi message:
 * title, content, s (the link opened on click, e.g. a post's detail link; without it nothing is
 * posted), picrl (picture URL), c, objectid, mid and push_data_type; the Xiaomi fields mark the
 * channel it came by.
 */
public class PushData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String s;
    private String picrl;
    private String c;
    private String objectid;
    private String mid;
    private int push_data_type;
    private boolean isXiaomiChannel;
    private String xiaomi_msgId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getPicrl() {
        return picrl;
    }

    public void setPicrl(String picrl) {
        this.picrl = picrl;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public int getPush_data_type() {
        return push_data_type;
    }

    public void setPush_data_type(int push_data_type) {
        this.push_data_type = push_data_type;
    }

    public boolean isXiaomiChannel() {
        return isXiaomiChannel;
    }

    public void setIsXiaomiChannel(boolean isXiaomiChannel) {
        this.isXiaomiChannel = isXiaomiChannel;
    }

    public String getXiaomi_msgId() {
        return xiaomi_msgId;
    }

    public void setXiaomi_msgId(String xiaomi_msgId) {
        this.xiaomi_msgId = xiaomi_msgId;
    }
}
