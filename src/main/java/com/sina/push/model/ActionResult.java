/*
 * Carries an action name and its result code across processes as a Parcelable; writeToParcel and
 * CREATOR must write and read the string, then the int, in the same order.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a channel action ("openChannel", "SwitchUser") sent to the app with broadcast 10008.
 */
public class ActionResult implements Parcelable {

    private String action;
    private int resultCode;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is string then int; createFromParcel reads in exactly this order, so both
        // must change together.
        dest.writeString(action);
        dest.writeInt(resultCode);
    }

    public static final Parcelable.Creator<ActionResult> CREATOR = new Parcelable.Creator<ActionResult>() {
        @Override
        public ActionResult createFromParcel(Parcel source) {
            // Built with the no-argument constructor and setters; a null action written by
            // writeString reads back as null.
            ActionResult result = new ActionResult();
            result.setAction(source.readString());
            result.setResultCode(source.readInt());
            return result;
        }

        @Override
        public ActionResult[] newArray(int size) {
            return new ActionResult[size];
        }
    };

    @Override
    public String toString() {
        return "ActionResult [action=" + action + ", resultCode=" + resultCode + "]";
    }
}
