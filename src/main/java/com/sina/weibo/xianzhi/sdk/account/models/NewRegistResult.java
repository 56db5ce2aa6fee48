package com.sina.weibo.xianzhi.sdk.account.models;

/**
 * Reply of the account SMS steps (login_smsverify, register/checkcode), read by fastjson through
 * the setters: number, cfrom, fid, msg and whether an SMS was sent ("sendsms").
 */
public class NewRegistResult {
    private String number;
    private String cfrom;
    private String fid;
    private String msg;
    private boolean sendSms;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCfrom() {
        return cfrom;
    }

    public void setCfrom(String cfrom) {
        this.cfrom = cfrom;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSendSms() {
        return sendSms;
    }

    public void setSendSms(boolean sendSms) {
        this.sendSms = sendSms;
    }
}
