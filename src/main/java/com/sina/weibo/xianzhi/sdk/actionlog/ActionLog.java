/*
 * Base for action log records. The constructor captures shared context: fcode, from, the wm
 * channel, the local IP and the page name of the top activity. Subclasses set action, and
 * saveToPrefs merges the record into the "actlog" preferences under its action key. All saves for
 * one action share a single JSON object: cnt counts the saves and data holds one parallel array
 * per per-event field. deviceid, wm, from and ver are written only on the first save. LogReporter
 * deletes these entries from the same file after a successful upload.
 */
package com.sina.weibo.xianzhi.sdk.actionlog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.ChannelUtils;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of action log entries
 */
public abstract class ActionLog {

    protected String fid;
    protected String puicode;
    protected String uicode;
    protected String action;
    protected String pfid;
    protected String extra;
    protected String deviceId;
    /**
     * Captured in whole seconds when the object is built, not when it is saved; for example,
     * 12345678 ms gives "12345".
     */
    protected String time=String.valueOf(System.currentTimeMillis()/1000);
    protected String oid;
    /**
     * Copied from LoginChecker at construction, so a later login or logout does not change this
     * record.
     */
    protected String uid= LoginChecker.uid;//用户id
    protected String ip;
    protected String from;
    protected String wm;
    protected String fcode;
    protected String lcardid;
    protected String ver;
    protected String cardid;

    protected ActionLog() {
        if (LoginChecker.hasFcode()) {
            fcode = LoginChecker.fcode;
        } else {
            fcode = "";
        }
        from = AppInfoUtils.getXianzhiFrom();
        wm = ChannelUtils.getWmChannel();
        ip = NetworkUtil.getLocalIpAddress();
        lcardid="10043";
        ver="";
        cardid = "";
        // uicode is set only when the top activity is a BaseActivity; otherwise it stays null and
        // is stored as "".
        Activity activity=AppContext.getTopActivity();
        if(activity instanceof BaseActivity){
            uicode=((BaseActivity)activity).getPageName();
        }
    }

    /**
     * Null becomes "" so that every array in data grows by exactly one per save. Index i across
     * all arrays then describes the same event; after three saves, fid[2] and time[2] belong to
     * the third event.
     */
    private static void appendToArray(JSONObject json, String key, String value) throws JSONException {
        if (value == null) {
            value = "";
        }
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
        }
        array.put(value);
        json.put(key, array);
    }

    /**
     * Returns "" on any exception, including an old entry that is not valid JSON, and saveToPrefs
     * then stores that "" in place of the old entry.
     */
    private String buildLogJson(String oldActionLog) {
        String res = "";
        try {
            JSONObject json;
            if (TextUtils.isEmpty(oldActionLog)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(oldActionLog);
            }
            // optInt gives 0 when cnt is absent, so the first save stores 1 and the second stores
            // 2.
            json.put("cnt", json.optInt("cnt") + 1);
            json.put("action", action);
            JSONObject data = json.optJSONObject("data");
            // These shared fields are written only when data does not exist yet, so later records
            // keep the values from the first save.
            if (data == null) {
                data = new JSONObject();
                data.put("deviceid", deviceId);
                data.put("wm", wm);
                data.put("from", from);
                data.put("ver", ver);
            }
            appendToArray(data, "pfid", pfid);
            appendToArray(data, "puicode", puicode);
            appendToArray(data, "uid", uid);
            appendToArray(data, "time", time);
            appendToArray(data, "fid", fid);
            appendToArray(data, "extra", extra);
            appendToArray(data, "lcardid", lcardid);
            appendToArray(data, "fcode", fcode);
            appendToArray(data, "oid", oid);
            appendToArray(data, "ip", ip);
            appendToArray(data, "cardid", cardid);
            appendToArray(data, "uicode", uicode);
            json.put("data", data);
            res = json.toString();
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Mode 0 is MODE_PRIVATE. apply updates the in-memory preferences at once and writes them to
     * disk in the background.
     */
    public final void saveToPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("actlog", 0);
        String oldActionLog = prefs.getString(action, "");
        String newActionLog = buildLogJson(oldActionLog);
        new StringBuilder("记录打码：oldActionLog:").append(oldActionLog).append("\nnewActionLog:")
                .append(newActionLog).append("\n\n\n");
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(action, newActionLog);
        edit.apply();
    }

    public final String getUicode() {
        return uicode;
    }

    public final String getPuicode() {
        return puicode;
    }

    public final String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Action{");
        sb.append(", action='").append(action).append('\'');
        sb.append(", oid='").append(oid).append('\'');
        sb.append(", uicode='").append(uicode).append('\'');
        sb.append(", pfid='").append(pfid).append('\'');
        sb.append(", puicode='").append(puicode).append('\'');
        sb.append(", extra='").append(extra).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
