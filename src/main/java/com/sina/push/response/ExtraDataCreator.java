/*
 * Rebuilds ExtraData from a Parcel by reading four strings into its first through fourth values,
 * in that order. Whatever writes an ExtraData must write the same four strings in the same order,
 * or each value lands in the wrong field. createFromParcel and newArray delegate to the typed
 * helpers here.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

final class ExtraDataCreator implements Parcelable.Creator {

    public final ExtraData readExtraData(Parcel parcel) {
        ExtraData extraData = new ExtraData();
        extraData.setFirstValue(parcel.readString());
        extraData.setSecondValue(parcel.readString());
        extraData.setThirdValue(parcel.readString());
        extraData.setFourthValue(parcel.readString());
        return extraData;
    }

    public final ExtraData[] newExtraDataArray(int nSize) {
        return new ExtraData[nSize];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return this.readExtraData(parcel);
    }

    @Override
    public final Object[] newArray(int nSize) {
        return this.newExtraDataArray(nSize);
    }

}
