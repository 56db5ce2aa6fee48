/*
 * Wraps a control command's type and value as a Parcelable so they can travel in an Intent to the
 * app; both ints are written and read in type-then-value order.
 */
package com.sina.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server control command (type above 100) passed on to the app with broadcast 10004.
 */
public class ControlInfo implements Parcelable {

    private int type;
    private int value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type goes first; createFromParcel reads type before value, so the two orders must match
        // or the fields swap.
        dest.writeInt(type);
        dest.writeInt(value);
    }

    public static final Parcelable.Creator<ControlInfo> CREATOR = new Parcelable.Creator<ControlInfo>() {
        @Override
        public ControlInfo createFromParcel(Parcel source) {
            // Reads the two ints back through the setters in the order they were written.
            ControlInfo info = new ControlInfo();
            info.setType(source.readInt());
            info.setValue(source.readInt());
            return info;
        }

        @Override
        public ControlInfo[] newArray(int size) {
            return new ControlInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ControlInfo [type=" + type + ", value=" + value + "]";
    }
}
