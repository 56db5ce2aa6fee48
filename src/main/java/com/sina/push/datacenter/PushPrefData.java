/*
 * Holds the push settings as plain fields with getters and setters, and turns channel id strings
 * into channel numbers. parsePushChannelType maps an id to 0 or 1, or to -1 for an empty id.
 * getChannelCode calls it and folds -1 into 0, so a channel code is always 0 or 1. isValidPushType
 * decides which parsed numbers count as types, so both mappings follow it.
 */
package com.sina.push.datacenter;

import android.text.TextUtils;

/**
 * In-memory copy of the push settings held by PreferenceUtil. Fields that PreferenceUtil reloads
 * while they hold a marker start at it: null for strings, -1 for the channel type, the push flag
 * and the init flag, 16414 for the command log flag and 30 for the upload interval.
 */
public class PushPrefData {

    private String aid;
    private String appId;
    /**
     * Starts at -1, the marker; setCanPushFlag can store -1 again, which puts the field back in
     * the not-loaded state.
     */
    private int canPushFlag = -1;
    private String channelId;
    private String clientUa;
    /**
     * The marker is non-zero, so a stored flag of 0 is distinct from the unloaded state.
     */
    private int commandLoggableFlag = 16414;
    private String deviceSerial;
    private String deviceMac;
    private String from;
    private String gdid;
    private String gsid;
    private String gwid;
    /**
     * No marker: starts false, the same as a stored false.
     */
    private boolean proxy;
    private String lang;
    /**
     * Starts at 0, which reads the same as a stored time of 0.
     */
    private long lastUploadTime;
    /**
     * Starts at -1 rather than 0 before any status is set.
     */
    private int netStatus = -1;
    private String packageName;
    private int pushChannelType = -1;
    private int pushInit = -1;
    private String serviceAction;
    private long socketDuration;
    private String uid;
    /**
     * Starts at the marker 30, which is also an ordinary-looking interval, so a stored 30 is
     * reloaded like an unset one.
     */
    private int uploadTimeInterval = 30;
    private String version;
    private String wm;
    /**
     * No marker; starts at 0.
     */
    private int normalLoggableFlag;
    /**
     * Starts false with no marker, unlike the int canPushFlag.
     */
    private boolean pushEnabled;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getCanPushFlag() {
        return canPushFlag;
    }

    public void setCanPushFlag(int canPushFlag) {
        this.canPushFlag = canPushFlag;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getClientUa() {
        return clientUa;
    }

    public void setClientUa(String clientUa) {
        this.clientUa = clientUa;
    }

    public int getCommandLoggableFlag() {
        return commandLoggableFlag;
    }

    public void setCommandLoggableFlag(int commandLoggableFlag) {
        this.commandLoggableFlag = commandLoggableFlag;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getGdid() {
        return gdid;
    }

    public void setGdid(String gdid) {
        this.gdid = gdid;
    }

    public String getGsid() {
        return gsid;
    }

    public void setGsid(String gsid) {
        this.gsid = gsid;
    }

    public String getGwid() {
        return gwid;
    }

    public void setGwid(String gwid) {
        this.gwid = gwid;
    }

    public boolean isProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }

    public int getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(int netStatus) {
        this.netStatus = netStatus;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPushChannelType() {
        return pushChannelType;
    }

    /**
     * Stores any int; values other than 0 and 1 are not rejected here, unlike what
     * parsePushChannelType returns.
     */
    public void setPushChannelType(int pushChannelType) {
        this.pushChannelType = pushChannelType;
    }

    public int getPushInit() {
        return pushInit;
    }

    public void setPushInit(int pushInit) {
        this.pushInit = pushInit;
    }

    public String getServiceAction() {
        return serviceAction;
    }

    public void setServiceAction(String serviceAction) {
        this.serviceAction = serviceAction;
    }

    public long getSocketDuration() {
        return socketDuration;
    }

    public void setSocketDuration(long socketDuration) {
        this.socketDuration = socketDuration;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUploadTimeInterval() {
        return uploadTimeInterval;
    }

    public void setUploadTimeInterval(int uploadTimeInterval) {
        // No range check; 0 or negative values are stored as given.
        this.uploadTimeInterval = uploadTimeInterval;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWm() {
        return wm;
    }

    public void setWm(String wm) {
        this.wm = wm;
    }

    public int getNormalLoggableFlag() {
        return normalLoggableFlag;
    }

    public void setNormalLoggableFlag(int normalLoggableFlag) {
        this.normalLoggableFlag = normalLoggableFlag;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    /**
     * Channel code of PushManager: the same mapping as the channel type, so a channel id that
     * names no known type (such as the app id) opens channel 0.
     */
    public static int getChannelCode(String channelId) {
        // Examples: "1" gives 1; "" gives -1 and then 0; "appid" gives 0 directly.
        int type = parsePushChannelType(channelId);
        return type == -1 ? 0 : type;
    }

    /**
     * Channel type of a channel id: "0" or "1" name their type, any other non-empty id is the
     * default channel 0, and an empty id gives -1 (not known yet).
     */
    public static int parsePushChannelType(String channelId) {
        // Catches null as well as "", so the parse below never gets null.
        if (TextUtils.isEmpty(channelId)) {
            return -1;
        }
        try {
            // Trims first, so " 1 " is channel 1; a number too big for an int throws and ends at
            // channel 0.
            int type = Integer.parseInt(channelId.trim());
            // Parsed numbers other than 0 or 1, such as "2" or "-1", fall through to 0, so -1 only
            // ever comes from an empty id.
            if (isValidPushType(type)) {
                return type;
            }
        } catch (NumberFormatException e) {
            // not a type number: default channel
        }
        // Reached both for unparsable text and for out-of-range numbers.
        return 0;
    }

    /** Channel 0 is the Sina push channel, 1 the alternate one. */
    public static boolean isValidPushType(int type) {
        // parsePushChannelType returns a parsed number only when this accepts it.
        return type == 0 || type == 1;
    }
}
