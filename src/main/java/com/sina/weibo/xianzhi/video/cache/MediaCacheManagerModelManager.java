/*
 * Hands out one MediaCacheStore per CacheType, creating it on first request and reusing it
 * afterward; callers pick the type with a boolean ad flag.
 */
package com.sina.weibo.xianzhi.video.cache;

import com.sina.weibo.xianzhi.video.cache.store.DefaultMediaCacheStore;
import com.sina.weibo.xianzhi.video.cache.store.MediaCacheStore;

import java.util.HashMap;

public final class MediaCacheManagerModelManager {

    public enum CacheType {
        COMMON_MEDIA,
        AD_MEDIA
    }

    /**
     * Filled only by getStore; it holds at most one store per CacheType.
     */
    private static HashMap<CacheType, MediaCacheStore> stores;

    static {
        stores = new HashMap<>();
    }

    public static MediaCacheStore getStore(boolean ad) {
        // true selects AD_MEDIA and false selects COMMON_MEDIA, so ad media and regular media
        // never share a store instance.
        CacheType type = ad == true ? CacheType.AD_MEDIA : CacheType.COMMON_MEDIA;
        MediaCacheStore store = stores.get(type);
        // Each type gets its own store, both in the default directory.
        if (store == null) {
            switch (type) {
                case COMMON_MEDIA:
                case AD_MEDIA:
                    store = new DefaultMediaCacheStore();
                    break;
                default:
                    break;
            }
            stores.put(type, store);
        }
        return store;
    }
}
