/*
 * Rebuilds a PushDataPacket from a Parcel in the order writeToParcel uses: raw JSON, message id,
 * app id, action list, MPS and extras Bundle. createFromParcel and newArray delegate to the typed
 * helpers here.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

final class PushDataPacketCreator implements Parcelable.Creator {
     

	@Override
    public final Object createFromParcel(Parcel parcel) {
        return this.readPacket(parcel);
    }

    public final PushDataPacket readPacket(Parcel parcel) {
        PushDataPacket packet = new PushDataPacket();

        packet.setSrcJson(parcel.readString());
        packet.setMsgID( parcel.readString() );
        packet.setAppID( parcel.readInt() );
        // Fills the packet's own live ACTS list, building each element with ACTS.CREATOR.
        parcel.readTypedList( packet.getACTS(), ACTS.CREATOR );
        // The MPS class loader is passed so the Parcel can resolve the MPS class named in the
        // data.
        packet.setMPS(parcel.readParcelable(MPS.class.getClassLoader()));
        // The Bundle read here is merged into the packet's empty extras through setExtra.
        packet.setExtra( parcel.readBundle() );

        return packet;
    }

    public final PushDataPacket[] newPacketArray(int nSize) {
        return new PushDataPacket[nSize];
    }

    @Override
    public final Object[] newArray(int nSize) {
        return this.newPacketArray(nSize);
    }

}
