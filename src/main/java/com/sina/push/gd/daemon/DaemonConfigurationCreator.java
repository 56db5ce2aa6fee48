/*
 * Parcelable.Creator that rebuilds DaemonConfigurations.DaemonConfiguration objects from a Parcel.
 * It implements the raw interface, so createFromParcel and newArray return Object and delegate to
 * the typed helpers buildConfiguration and buildArray.
 */
package com.sina.push.gd.daemon;

import android.os.Parcel;
import android.os.Parcelable;

final class DaemonConfigurationCreator implements Parcelable.Creator {
    public final DaemonConfigurations.DaemonConfiguration buildConfiguration(Parcel paramParcel) {
        return new DaemonConfigurations.DaemonConfiguration(paramParcel);
    }

    /**
     * Returns an array of the given size with every slot null.
     */
    public final DaemonConfigurations.DaemonConfiguration[] buildArray(int paramInt) {
        return new DaemonConfigurations.DaemonConfiguration[paramInt];
    }

    @Override
    public final Object createFromParcel(Parcel paramParcel) {
        return buildConfiguration(paramParcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return buildArray(size);
    }
}
