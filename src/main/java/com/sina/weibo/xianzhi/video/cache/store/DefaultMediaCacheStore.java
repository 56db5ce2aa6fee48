/*
 * A final store that adds nothing and keeps MediaCacheStore's behavior unchanged.
 */
package com.sina.weibo.xianzhi.video.cache.store;

public final class DefaultMediaCacheStore extends MediaCacheStore{
}
