/*
 * Wraps one received push message: the raw JSON, message id, app id, a list of ACTS actions, the
 * MPS payload, a Bundle of extras and an ExtraData object. writeToParcel writes the JSON, id, app
 * id, actions, MPS and Bundle in that order, and PushDataPacketCreator reads them back in the same
 * order. extraData is not in that sequence, so a packet read from a parcel has extraData null.
 * isHandleByApp reads its flag from the extras Bundle.
 */
package com.sina.push.response;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PushDataPacket implements Parcelable {

    
    private String srcJson; // 原始json数据
	private String msgID;
    private int appID;
    /**
     * getACTS returns this list itself, and PushDataPacketCreator fills it in place. setACTS
     * replaces it with the caller's list.
     */
    private ArrayList<ACTS> acts = new ArrayList<ACTS>();
    private MPS mps;
    /**
     * Never null. setExtra merges with putAll rather than replacing, so earlier keys stay unless a
     * new value overwrites them.
     */
    private Bundle extra = new Bundle();
    private ExtraData extraData;

    public String getMsgID() {
        return msgID;
    }

    public int getAppID() {
        return appID;
    }

    public MPS getMPS() {
        return this.mps;
    }

    public ArrayList<ACTS> getACTS() {
        return acts;
    }

    public ExtraData getmExtraData() {
        return extraData;
    }

    public void setSrcJson(final String srcJson) {
        this.srcJson = srcJson;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public void setAppID(int appID) {
        this.appID = appID;
    }

    public void addActs(ACTS act){
        this.acts.add(act);
    }

    /**
     * Takes a Parcelable so the result of readParcelable can be passed in directly. null is stored
     * as null, and a non-null value that is not an MPS throws ClassCastException.
     */
    public void setMPS(Parcelable mps) {
        this.mps = (MPS) mps;
    }

    public void putExtra(String key, String value) {
        extra.putString(key, value);
    }

    public void setExtra(Bundle bundle) {
        this.extra.putAll(bundle);
    }

    public void setmExtraData(ExtraData extraData) {
        this.extraData = extraData;
    }

    public Bundle getExtra() {
        return extra;
    }

    public void setACTS(ArrayList<ACTS> acts) {
        this.acts = acts;
    }


    public String getSrcJson() {
        return srcJson;
    }

    @Override
    public String toString() {
        return "PushDataPacket [srcJson=" + srcJson + ", msgID="
        + msgID + ", mAppID=" + appID + ", mACTS=" + acts
        + ", mMPS=" + mps + ", mExtra=" + extra
        + ", mExtraData=" + extraData + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(this.srcJson);
        dest.writeString(this.msgID);
        dest.writeInt(this.appID);
        // Each ACTS is written through its own writeToParcel, matching readTypedList with
        // ACTS.CREATOR on the read side.
        dest.writeTypedList(this.acts);
        // writeParcelable records the class before the content so the reader can find MPS.CREATOR;
        // a null mps is written as a null marker and read back as null.
        dest.writeParcelable(this.mps,0);
        dest.writeBundle(this.extra);
    }
    
    public static final Parcelable.Creator<PushDataPacket> CREATOR = new PushDataPacketCreator();

    public static final String KEY_HANDLE_BY_APP = "handle_by_app";

    /**
     * app是否自己处理消息
     */
    public boolean isHandleByApp() {
        // Only the exact string "1" counts. A missing key or any other value, such as "true",
        // gives false.
        String handleByApp = extra.getString(KEY_HANDLE_BY_APP);
        return handleByApp != null && handleByApp.equals("1");
    }
}
