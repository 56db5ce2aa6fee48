/*
 * Extends the player library's cache info with a download state and a timestamp, and reports
 * whether the cached size has reached the whole file size.
 */
package com.sina.weibo.xianzhi.video.cache.store;

import tv.danmaku.ijk.media.player.cache.WeiboMediaCacheInfo;

public final class CacheEntry extends WeiboMediaCacheInfo {
	// 文件的状态； 0：正在下载中 1：下载完成
	public int 						state;		
	
	public long						timestamp;    		// 时间戳
	
	
	public final boolean isFullyCached() {
		boolean ret = false;
		
		int s = GetCachedFileSize();
		int t = GetWholeFileSize();
		
		// A zero size on either side counts as not cached, so 0 of 0 gives false.
		if(t != 0 && s != 0){
			if(s == t){
				ret = true;
			}
		}
		return ret;
	}
}
