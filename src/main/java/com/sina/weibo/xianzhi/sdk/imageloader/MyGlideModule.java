package com.sina.weibo.xianzhi.sdk.imageloader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.sina.weibo.xianzhi.sdk.AppContext;

import java.io.File;
import java.io.InputStream;

/**
 * Glide扩展方案,配置缓存方案
 * 
 */
public class MyGlideModule implements GlideModule {

	@Override
	public final void a(GlideBuilder builder) {
		// The disk cache goes under the app cache dir, which the system may clear when storage
		// runs low.
		File file = AppContext.application.getCacheDir();
		int maxMemory = (int) Runtime.getRuntime().maxMemory();// 获取最大的运行内存
		// The memory cache and the bitmap pool each get one eighth of the heap limit. For example,
		// a 256 MB limit gives 32 MB each, 64 MB in total.
		int memoryCacheSize = maxMemory / 8;// 设置图片内存缓存占用八分之一

		// 设置内存缓存大小
		builder.d = new com.bumptech.glide.load.engine.b.g(memoryCacheSize);
		// 设置Bitmap缓存大小，与内存缓存大小相同
		builder.c = new com.bumptech.glide.load.engine.a.f(memoryCacheSize);
		// 设置磁盘缓存位置
		builder.h = new com.bumptech.glide.load.engine.b.d(file.getAbsolutePath(), "image_manager_disk_cache");
	}

	@Override
	public final void a(Glide glide) {
		// 使用okhttp3加载网络图片
		glide.a(com.bumptech.glide.load.b.d.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.b.a_2());
	}
}
