/*
 * Rebuilds ACTS objects from a Parcel by reading the function name and then the argument list, in
 * the order ACTS.writeToParcel writes them. The untyped createFromParcel and newArray delegate to
 * the typed helpers here.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class ActsCreator implements Parcelable.Creator {

    public final ACTS readActs(Parcel parcel) {
        ACTS object = new ACTS();
        object.setFunName(parcel.readString());
        // The list read from the parcel is appended to the new object's empty argument list
        // through addAllArgs.
        object.addAllArgs(parcel.readArrayList(ArrayList.class
                .getClassLoader()));
        return object;
    }

    public final ACTS[] newActsArray(int nSize) {
        return new ACTS[nSize];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return this.readActs(parcel);
    }

    @Override
    public final Object[] newArray(int nSize) {
        return this.newActsArray(nSize);
    }

}
