package com.sina.weibo.xianzhi.sdk.account.models;

import org.json.JSONObject;

/**
 * One bound phone of the account: the number and the code that identifies it to login_smsverify.
 */
public class Phone {
    private final String phone;
    private final String code;

    public Phone(JSONObject json) {
        this.phone = json.optString("phone");
        this.code = json.optString("code");
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }
}
