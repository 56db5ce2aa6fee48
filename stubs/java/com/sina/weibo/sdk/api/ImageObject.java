// Stand-in for the sign-in SDK's com.sina.weibo.sdk.api.ImageObject (not served): the image of a share message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
