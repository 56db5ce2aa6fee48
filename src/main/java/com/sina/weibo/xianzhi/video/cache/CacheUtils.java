/*
 * Maps cache keys to .mp4 paths under an app folder on external storage, and copies player cache
 * info into CacheEntry objects. The folder is offered only when external storage has at least 10
 * MiB free.
 */
package com.sina.weibo.xianzhi.video.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.video.cache.store.CacheEntry;
import com.sina.weibo.xianzhi.video.util.StorageUtils;

import java.io.File;

import tv.danmaku.ijk.media.player.cache.WeiboMediaCacheInfo;

public final class CacheUtils {

    public static String buildCacheFilePath(String cacheKey) {
        // Returns null when no directory is available; otherwise returns the directory (already
        // ending in a slash), then the key, then ".mp4". Each getCacheDirectory call rechecks free
        // space and recreates the folder.
        return TextUtils.isEmpty(getCacheDirectory()) ? null : new StringBuilder()
                .append(getCacheDirectory())
                .append(cacheKey)
                .append(".mp4")
                .toString();
    }

    /**
     * Copies the six size, name, key and url fields one to one. Timestamp and state are not
     * copied, and a null input gives a null result.
     */
    public static CacheEntry toCacheInfo(WeiboMediaCacheInfo cache) {
        if (cache == null) {
            return null;
        } else {
            CacheEntry info = new CacheEntry();
            info.SetCachedDuration(cache.GetCachedDuration());
            info.SetCachedFileSize(cache.GetCachedFileSize());
            info.SetCacheFileName(cache.GetCacheFileName());
            info.SetCacheKey(cache.GetCacheKey());
            info.SetUrlName(cache.GetUrlName());
            info.SetWholeFileSize(cache.GetWholeFileSize());
            return info;
        }
    }

    public static String getCacheDirectory() {
        String path = null;
        boolean enough = StorageUtils.hasEnoughStorage();
        if (enough) {
            File storage = null;
            if (FileUtils.isExternalStorageMounted()) {
                storage = Environment.getExternalStorageDirectory();
            }
            path = new StringBuilder()
                    .append(storage != null ? storage.toString() : null)
                    .append("/sina/xianzhi/")
                    .append(".weibo_video/")
                    .toString();
            FileUtils.createParentDirs(path);
        }
        return path;
    }
}
