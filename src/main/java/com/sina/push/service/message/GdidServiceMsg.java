package com.sina.push.service.message;

import android.os.Bundle;

/**
 * The device's gdid as SinaPushService sends it to the app (broadcast 10003, extra
 * "KEY_MSG_GDID").
 */
public class GdidServiceMsg {

    private static final String KEY_GDID = "gdid";

    private String gdid;

    public GdidServiceMsg() {
    }

    public GdidServiceMsg(String gdid) {
        this.gdid = gdid;
    }

    public String getGdid() {
        return gdid;
    }

    /** Fills this message from the bundle written by toBundle and returns it. */
    public GdidServiceMsg parserFromBundle(Bundle bundle) {
        gdid = bundle == null ? null : bundle.getString(KEY_GDID);
        return this;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GDID, gdid);
        return bundle;
    }
}
