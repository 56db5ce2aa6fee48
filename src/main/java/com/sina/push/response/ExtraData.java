/*
 * Parcelable holder of four nullable strings. writeToParcel writes them in field order, first to
 * fourth, and CREATOR, an ExtraDataCreator, rebuilds the object from a parcel. describeContents
 * returns 0 because no file descriptors are held.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Four extra strings of a push message, parcelled in order first to fourth (ExtraDataCreator
 * reads them in that order).
 */
public class ExtraData implements Parcelable {

    private String firstValue;
    private String secondValue;
    private String thirdValue;
    private String fourthValue;

    /**
     * Android finds the unparcelling factory through this exact static field name.
     */
    public static final Parcelable.Creator CREATOR = new ExtraDataCreator();

    public String getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public String getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(String thirdValue) {
        this.thirdValue = thirdValue;
    }

    public String getFourthValue() {
        return fourthValue;
    }

    public void setFourthValue(String fourthValue) {
        this.fourthValue = fourthValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the order in which the creator reads, or the values come back
        // in the wrong fields.
        dest.writeString(firstValue);
        dest.writeString(secondValue);
        dest.writeString(thirdValue);
        dest.writeString(fourthValue);
    }

    @Override
    public String toString() {
        return "ExtraData [" + firstValue + ", " + secondValue + ", " + thirdValue + ", "
                + fourthValue + "]";
    }
}
