package com.sina.weibo.xianzhi.sdk.account.models;

/**
 * Reply of bind_third_phone, read by fastjson through the setters: number and msg.
 */
public class ThirdBindPhoneResult {
    private String number;
    private String msg;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
