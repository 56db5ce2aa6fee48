/*
 * Checks free external storage for the video cache, and turns video urls into cache keys by
 * hashing their host and path.
 */
package com.sina.weibo.xianzhi.video.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.sdk.util.HashUtil;

public final class StorageUtils {

    public static boolean hasEnoughStorage() {
        boolean hasEnough = false;
        boolean isExternalStorageMounted = FileUtils.isExternalStorageMounted();
        if (isExternalStorageMounted) {
            StatFs externalStorageFS;
            try {
                externalStorageFS = new StatFs(Environment.getExternalStorageDirectory().getPath());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return hasEnough;
            }

            // Widened to long before multiplying so that large volumes do not overflow an int; 10
            // MiB (10,485,760 bytes) or more counts as enough.
            long maxSize = (long) externalStorageFS.getBlockSize() * externalStorageFS.getAvailableBlocks();
            if (maxSize >= 10 * 1024 * 1024) {
                hasEnough = true;
            }
        }
        return hasEnough;
    }

    public static String toCacheKey(String url) {
        String key;
        // NULL
        if (TextUtils.isEmpty(url)) {
            key = "";
        } else {
            // 取 http:// 与 ? 之间的部分，去掉斜杠后做哈希
            try {
                int start = url.indexOf("http://");
                String subString = url.substring(start + "http://".length(), url.indexOf("?"));

                subString = subString.replaceAll("/", "");
                key = HashUtil.hash(subString);
            } catch (Exception e) {
                e.printStackTrace();
                key = "";
            }
        }

        return key;
    }
}
