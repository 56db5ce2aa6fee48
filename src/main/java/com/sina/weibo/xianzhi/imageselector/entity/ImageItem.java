/*
 * Wraps a picture's uri so it can travel in intents and saved state. writeToParcel and the Parcel
 * constructor must read and write the same fields in the same order.
 */
package com.sina.weibo.xianzhi.imageselector.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked image, identified by its content or file uri.
 */
public class ImageItem implements Parcelable {
    public final Uri uri;

    public ImageItem(Uri uri) {
        this.uri = uri;
    }

    protected ImageItem(Parcel in) {
        // Uri's class loader is needed to rebuild the Uri parcelable.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
