/*
 * Holds one picture entry, a Uri and a path, as a card item, with equality and hashing based on
 * those two fields.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.net.Uri;

import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

import java.io.Serializable;

public class PicItemBean extends BaseCardInfo implements Serializable {

    private Uri picContent;
    String path;

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (o instanceof PicItemBean) {
            PicItemBean other = (PicItemBean) o;

            // Two beans are equal when all four fields are null. When both sides have both fields,
            // both fields must match.
            if (other.picContent == null && this.picContent == null &&
                    other.path == null && this.path == null) {
                return true;
            }

            if (other.picContent != null && this.picContent != null &&
                    other.path != null && this.path != null) {
                if (!other.picContent.equals(this.picContent) ||
                        !other.path.equals(this.path)) {
                    return false;
                }
            } else if (other.picContent != null && this.picContent != null) {
                return other.picContent.equals(this.picContent);
            } else {
                return other.path == null ? this.path == null : other.path.equals(this.path);
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds both fields in with the 17/31 scheme, and a null field counts as 0.
        int result = 17;
        result = 31 * result + (picContent == null ? 0 : picContent.hashCode());
        result = 31 * result + (path == null ? 0 : path.hashCode());
        return result;
    }

}
