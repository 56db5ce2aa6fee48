/*
 * Configures Glide for the app. A memory cache and a bitmap pool each get one eighth of the
 * maximum heap; for example a 256 MB heap gives 32 MB to each, so 64 MB in total. Images are
 * cached on disk in an image_manager_disk_cache folder inside the application's cache directory,
 * using Glide's default disk cache size. Network loads of GlideUrl are routed through OkHttp3 by
 * registering its URL loader factory.
 */
package com.sina.weibo.xianzhi.sdk.imageloader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import android.content.Context;
import com.sina.weibo.xianzhi.sdk.AppContext;

import java.io.File;
import java.io.InputStream;

/**
 * Glide扩展方案,配置缓存方案
 * 
 */
public class MyGlideModule implements GlideModule {

	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
		// The cache directory comes from AppContext.application rather than the context parameter.
		File file = AppContext.application.getCacheDir();
		int maxMemory = (int) Runtime.getRuntime().maxMemory();// 获取最大的运行内存
		int memoryCacheSize = maxMemory / 8;// 设置图片内存缓存占用八分之一

		// 设置内存缓存大小
		builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
		// 设置Bitmap缓存大小，与内存缓存大小相同
		builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
		// 设置磁盘缓存位置
		builder.setDiskCache(new DiskLruCacheFactory(file.getAbsolutePath(), "image_manager_disk_cache", DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE));
	}

	@Override
	public final void registerComponents(Context context, Glide glide) {
		// 使用okhttp3加载网络图片
		glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
	}
}
