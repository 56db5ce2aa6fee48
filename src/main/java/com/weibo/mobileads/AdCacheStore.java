package com.weibo.mobileads;

import android.content.Context;

/**
 * DAO for the "addaycount" table: the per-user, per-day display and click counts of each ad.
 */
public class AdCacheStore extends BaseDao {

	private volatile static AdCacheStore instance;

	public static AdCacheStore getInstance(Context context) {
		if (instance == null) {
			synchronized (AdCacheStore.class) {
				if (instance == null) {
					instance = new AdCacheStore(context);
				}
			}
		}
		return instance;
	}

	private AdCacheStore(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected final String getTableName() {
		return "addaycount";
	}
}
