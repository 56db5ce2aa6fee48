/*
 * Rebuilds an MPS from a Parcel in the exact order MPS.writeToParcel uses. That order is: type;
 * content format; title format; desc, data, tts, badge, sound and icon; vibrate as an int; launch
 * image, display and action button; then the content arguments and the title arguments. Reading
 * out of order would shift every later value into the wrong field.
 */
package com.sina.push.response;

import android.os.Parcel;
import android.os.Parcelable;

final class MpsCreator implements Parcelable.Creator {

    public final MPS readMps(Parcel parcel) {
        MPS object = new MPS();

        object.setType(parcel.readInt());
        object.setContentFormat(parcel.readString());
        object.setTitleFormat(parcel.readString());
        object.setDesc(parcel.readString());
        object.setData(parcel.readString());
        object.setTts(parcel.readString());
        object.setBadge(parcel.readString());
        object.setSound(parcel.readString());
        object.setIcon(parcel.readString());
        object.setVibrate(parcel.readInt());
        object.setLaunchImage(parcel.readString());
        object.setDisplay(parcel.readString());
        object.setActButton(parcel.readString());
        // readStringList fills the list returned by getContentArgs in place. This works because
        // the getter hands back the object's own list.
        parcel.readStringList(object.getContentArgs());
        parcel.readStringList(object.getTitleArgs());

        return object;
    }

    public final MPS[] newMpsArray(int nSize) {
        return new MPS[nSize];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return this.readMps(parcel);
    }

    @Override
    public final Object[] newArray(int nSize) {
        return this.newMpsArray(nSize);
    }

}
