/*
 * Holds one message action as a function name plus an ordered list of string arguments, and moves
 * it between processes as a Parcelable. writeToParcel writes the name and then the list, and
 * ActsCreator reads them back in that same order, so the two must change together. The ACT_TYPE
 * constants are string type codes kept alongside.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.sina.push.utils.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ACTS 消息行为
 */
public class ACTS implements Parcelable {
    private String funName;
    /**
     * Starts empty and is never reassigned. getArgs returns this list itself, so a caller's
     * changes alter the object.
     */
    private List<String> mArgs = new ArrayList<String>();
    public static final String ACT_TYPE_SPEC = "2";
    public static final String ACT_TYPE_MARKET = "3";
    public static final String ACT_TYPE_HTML = "4";
    public static final String ACT_TYPE_SCHEME = "5";
    public static final String ACT_TYPE_DOWLOAD = "6";

    public String getFunName() {
        return funName;
    }

    public List<String> getArgs() {
        return mArgs;
    }

    public void setFunName(String funName) {
        this.funName = funName;
    }

    public void addArg(String arg) {
        this.mArgs.add(arg);
    }

    /**
     * Appends to the existing arguments rather than replacing them.
     */
    public void addAllArgs(List<String> args) {
        this.mArgs.addAll(args);
    }

    @Override
    public String toString() {
        return "ACTS:[funName=" + funName + ",args="
                + DeviceInfoUtil.listToString(mArgs) + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(funName);
        // Written after the name, the position where readActs expects it.
        dest.writeList(mArgs);
    }

    /**
     * Android locates a Parcelable's reader through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<ACTS> CREATOR = new ActsCreator();
}
